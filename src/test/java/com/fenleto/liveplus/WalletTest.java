/*
 * Robolectric tests that drive the wallet screens of a signed-in user with real clicks, then check
 * both the UI and the backend's stored state. Each test starts with home(), which makes a fresh
 * host and backend, signs in, sets one balance on both the server record and the session, and
 * launches HomeActivity. The backend, the activity and the user id stay in fields that every
 * helper reads. Navigation runs through openWallet, openSettings and settingsItem. Replies are
 * awaited with until(), and screens are read back through top(), texts() and row().
 */
package com.fenleto.liveplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.profile.ProfileFragment;
import app.types.ItemCheckCallback;
import app.wallet.BankInfoFragment;
import app.wallet.CoinsFragment;
import app.wallet.ExchangeFragment;
import app.wallet.SettingsFragment;
import app.wallet.WalletFragment;
import app.wallet.WithdrawRequestFragment;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.fenleto.liveplus.activity.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The wallet: coin packs, purchases, exchange, payout details, withdraw requests, received coins. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Replaced by home() at the start of every test, so home() must run before any helper or
     * assertion that touches it.
     */
    standin.Backend backend;
    HomeActivity home;
    /**
     * User id from signIn: the key into backend.users and the user_id that call() sends.
     */
    String me;

    @Test
    public void coinPacksShowTheBalanceRowAndThePacksPageRefreshAndFollowTheBalance() throws Exception {
        AppHost host = home(250);
        // Adds packs of 10..19 coins. The "100 coins" second row is not one of them, so the
        // backend already holds other packs: the 14 rows after paging are the balance row plus 13
        // packs.
        for (int i = 0; i < 10; i++) backend.addPack("Pack " + i, 10 + i, "0.10", "pack_" + i);
        CoinsFragment coins = (CoinsFragment) openWallet(host).getChildFragmentManager().findFragmentById(R.id.layoutWalletContainer);
        List<String> rows = texts(coins.holder.recycler, R.id.txtCoins);
        assertEquals("250 coins", rows.get(0));
        assertEquals("100 coins", rows.get(1));
        assertEquals(11, coins.holder.adapter.getItemCount()); // balance row + a page of 10 packs
        // Scrolling to the last loaded row is what asks for the next page.
        coins.holder.recycler.scrollToPosition(10);
        until(host, () -> coins.holder.adapter.getItemCount() == 14);
        assertEquals(14, coins.holder.adapter.getItemCount());
        backend.users.get(me).coins = 260;
        refresh(coins.holder.swipeRefresh);
        // Entry 0 of coins.coins is the balance row, so this waits for the refreshed server
        // balance.
        until(host, () -> coins.coins.get(0).coinCount == 260);
        coins.holder.recycler.scrollToPosition(0);
        host.settle(1000);
        assertEquals(coins.coins.size(), coins.coins.stream().map(c -> c.id).distinct().count()); // reloaded from page 1: no row twice
        assertEquals("260 coins", texts(coins.holder.recycler, R.id.txtCoins).get(0));
        App.getPreferences().setCoins(321); // e.g. a gift sent from a live screen
        // No refresh is triggered here: the balance row must pick up the session value by itself
        // within this settle.
        host.settle(500);
        assertEquals("321 coins", texts(coins.holder.recycler, R.id.txtCoins).get(0));
    }

    @Test
    public void buyingAPackIsUnpaidByDefault_APurchaseTheStandInAnswersIsConsumedAndCredited() throws Exception {
        AppHost host = home(250);
        InAppBillingServiceStandIn play = host.playBilling;
        backend.addPack("Test pack", 40, "0.50", "android.test.purchased");
        CoinsFragment coins = (CoinsFragment) openWallet(host).getChildFragmentManager().findFragmentById(R.id.layoutWalletContainer);
        // Clears toasts so the next wait ends only on a toast caused by this click.
        ShadowToast.reset();
        // This pack's SKU was never allowed in the billing object, so the purchase ends as
        // cancelled and nothing reaches the backend.
        row(coins.holder.recycler, "100 coins").performClick();
        until(host, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(250, backend.users.get(me).coins);
        assertTrue(backend.purchases.isEmpty());

        play.allowPurchase("android.test.purchased");
        row(coins.holder.recycler, "40 coins").performClick();
        until(host, () -> shadowOf(home).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest playScreen = shadowOf(home).getLastIntentSenderRequest();
        // Returns the billing object's purchase data to the activity as the result of the screen
        // it launched, as Play would.
        shadowOf(home).callOnActivityResult(playScreen.requestCode, Activity.RESULT_OK, play.purchaseResult());
        until(host, () -> backend.users.get(me).coins != 250);
        host.settle(500);
        // 250 + 40 from the bought pack = 290, on the server and in the balance row.
        assertEquals(290, backend.users.get(me).coins);
        assertEquals(1, backend.purchases.size());
        assertEquals("290 coins", texts(coins.holder.recycler, R.id.txtCoins).get(0));
        assertEquals(8, play.consumePurchase(3, home.getPackageName(), "nothing-owned")); // the bought one was consumed
    }

    @Test
    public void exchangeShowsTheMoneyChecksTheEntryAndRecordsAPendingWithdrawal() throws Exception {
        AppHost host = home(500);
        ExchangeFragment exchange = (ExchangeFragment) settingsItem(host, openSettings(host), "Exchange coins");
        EditText coins = exchange.exchangeHolder.coinInput;
        // 250 coins at 0.01 usd each give 2.5, prefixed by the currency string.
        coins.setText("250");
        assertEquals("The coins are worth " + home.getString(R.string.Usd) + "2.5", exchange.exchangeHolder.coinValueText.getText().toString());
        coins.setText("");
        assertEquals("1 coin = 0.01 usd", exchange.exchangeHolder.coinValueText.getText().toString());
        // An empty entry is rejected with a toast before anything is sent.
        exchange.exchangeHolder.submitButton.performClick();
        assertEquals("Enter the coins to withdraw", ShadowToast.getTextOfLatestToast());
        coins.setText("250");
        // With no payout details stored yet, submitting opens the bank form instead of sending a
        // request.
        exchange.exchangeHolder.submitButton.performClick();
        until(host, () -> top() instanceof BankInfoFragment);
        assertEquals("Please fill in your bank details first", ShadowToast.getTextOfLatestToast());
        BankInfoFragment bank = (BankInfoFragment) top();
        bank.holder.rootView.findViewById(R.id.txtTabPaypal).performClick();
        bank.holder.paypalEmailInput.setText("wes@pay.example");
        bank.holder.rootView.findViewById(R.id.btnSubmitPaypal).performClick();
        // Saving the PayPal details returns to the same exchange instance, so the holder used
        // below is still the live one.
        until(host, () -> top() == exchange);
        assertSame(exchange, top());
        // Tried in order: below the 100 minimum, above the 500 balance, then valid. Only the last
        // should create a withdrawal.
        for (String[] entry : new String[][] {{"50", "The minimum withdrawal is 100 coins!"}, {"900", "You don't have that many coins"},
                {"250", "Withdraw request sent"}}) {
            coins.setText(entry[0]);
            // Reset per entry so each wait sees only that entry's toast.
            ShadowToast.reset();
            exchange.exchangeHolder.submitButton.performClick();
            until(host, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
        }
        // The coins are taken at request time, 500 − 250 = 250 on both sides, even though the
        // withdrawal is still pending.
        assertEquals(250, backend.users.get(me).coins);
        assertEquals(250, App.getPreferences().getCoins());
        standin.Backend.Withdrawal pending = backend.withdrawals.values().iterator().next();
        assertEquals(250, pending.coins);
        assertEquals("pending", pending.status);
        // The two rejected entries left no withdrawal behind.
        assertEquals(1, backend.withdrawals.size());
    }

    @Test
    public void bankAndPaypalDetailsAreSavedOnTheServerAndInTheSession() throws Exception {
        AppHost host = home(0);
        BankInfoFragment bank = (BankInfoFragment) settingsItem(host, openSettings(host), "Payout details");
        assertEquals(View.VISIBLE, bank.holder.tabOneLayout.getVisibility());
        // Only the holder is filled in, so the form must refuse to submit.
        bank.holder.accountNameInput.setText("Wes Tester");
        bank.holder.rootView.findViewById(R.id.btnSubmitBank).performClick();
        assertEquals("Please enter the account holder, account number and bank name", ShadowToast.getTextOfLatestToast());
        bank.holder.accountNumberInput.setText("DE0012345");
        bank.holder.bankNameInput.setText("First Bank");
        bank.holder.branchNameInput.setText("042");
        bank.holder.rootView.findViewById(R.id.btnSubmitBank).performClick();
        // The server record is written first, and the settle lets the toast and the session update
        // land.
        until(host, () -> backend.users.get(me).bank.containsKey("holder_name"));
        host.settle(300);
        assertEquals("Bank details saved", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = backend.users.get(me).bank;
        assertEquals("Wes Tester", saved.get("holder_name"));
        assertEquals("DE0012345", saved.get("account_number"));
        assertEquals("First Bank", saved.get("bank_name"));
        // The stored type is "1" after a bank save and "2" after a PayPal save.
        assertEquals("1", saved.get("type"));
        assertEquals("DE0012345", App.getPreferences().getAccountNumber());

        // After saving, the wallet is on top again, so its settings list is used to reopen the
        // form.
        bank = (BankInfoFragment) settingsItem(host, (Fragment) top(), "Payout details");
        bank.holder.rootView.findViewById(R.id.txtTabPaypal).performClick();
        assertEquals(View.VISIBLE, bank.holder.tabTwoLayout.getVisibility());
        // A malformed address is refused with a toast and nothing is stored.
        bank.holder.paypalEmailInput.setText("not-an-email");
        bank.holder.rootView.findViewById(R.id.btnSubmitPaypal).performClick();
        assertEquals("Please enter a valid PayPal e-mail", ShadowToast.getTextOfLatestToast());
        bank.holder.paypalEmailInput.setText("wes@pay.example");
        bank.holder.rootView.findViewById(R.id.btnSubmitPaypal).performClick();
        until(host, () -> backend.users.get(me).bank.containsKey("paypal_email"));
        host.settle(300);
        assertEquals("wes@pay.example", backend.users.get(me).bank.get("paypal_email"));
        assertEquals("2", backend.users.get(me).bank.get("type"));
        assertEquals("wes@pay.example", App.getPreferences().getPaypalEmail());
        bank = (BankInfoFragment) settingsItem(host, (Fragment) top(), "Payout details");
        assertEquals(View.GONE, bank.holder.tabOneLayout.getVisibility()); // PayPal is the stored payout
    }

    @Test
    public void withdrawRequestsListPagesRefreshesAndPassRowClicksToTheirHandler() throws Exception {
        // 5000 covers the twelve requests, 101 + … + 112 = 1278 coins.
        AppHost host = home(5000);
        List<String> ids = new ArrayList<>();
        // The requests are made straight through the backend and not the UI. Their ids are kept in
        // creation order, so index 11 is the 112-coin one.
        for (int i = 1; i <= 12; i++) ids.add((String) call("user/exchangecoins", "coins", String.valueOf(100 + i)).get("withdraw_id"));
        backend.cancelWithdraw(ids.get(0), "Wrong account");
        WithdrawRequestFragment list = (WithdrawRequestFragment) settingsItem(host, openSettings(host), "Withdraw requests");
        RecyclerView rows = list.holder.recycler;
        assertEquals(10, list.holder.adapter.getItemCount());
        // The newest request is listed first: 112 coins at 0.01 usd shows as $1.12.
        assertEquals("Requested amount : $1.12", texts(rows, R.id.txtReqAmount).get(0));
        assertEquals("Withdrawal status : pending", texts(rows, R.id.txtStatus).get(0));
        assertTrue(texts(rows, R.id.txtDate).get(0).startsWith("Created on : "));
        // Scrolling to the tenth row loads the remaining two, including the cancelled one.
        rows.scrollToPosition(9);
        until(host, () -> list.holder.adapter.getItemCount() == 12);
        assertEquals(12, list.holder.adapter.getItemCount());
        // Approves the newest request, then refreshes. The list must restart at a first page of 10
        // rows rather than append.
        backend.approveWithdraw(ids.get(11));
        refresh(list.holder.swipeRefresh);
        until(host, () -> list.withdraws.size() == 10);
        rows.scrollToPosition(0);
        host.settle(300);
        assertEquals(10, list.holder.adapter.getItemCount());
        assertEquals("Withdrawal status : approved", texts(rows, R.id.txtStatus).get(0));
        List<Object> clicked = new ArrayList<>();
        // Wraps the adapter's own listener so the clicked item is recorded and the original
        // handler still runs.
        ItemCheckCallback handler = list.holder.adapter.listener;
        list.holder.adapter.listener = (item, position, args) -> {
            clicked.add(item);
            handler.onItemClick(item, position, args);
        };
        // Rebinds the visible rows after the listener swap.
        list.holder.adapter.notifyDataSetChanged();
        host.settle(300);
        rows.getChildAt(0).performClick();
        assertSame(list.withdraws.get(0), clicked.get(0));
    }

    @Test
    public void theGiftNotificationOpensWhatThisUserReceived() throws Exception {
        AppHost host = home(0);
        // A second user with 500 coins sends the gift through the backend as themselves.
        String ann = backend.createUser("ann", "secret1", "Ann", "Tester", "ann@mail.example");
        backend.users.get(ann).coins = 500;
        Map<String, String> p = new HashMap<>();
        p.put("user_id", ann);
        p.put("access_token", backend.token(ann));
        p.put("receiver_ids", me);
        p.put("gift_id", backend.gifts.get(2)[0]); // Star, 50
        // Three of the 50-coin gift make the 150 received coins asserted below.
        p.put("sent_count", "3");
        backend.call("user/sendgift", p);
        standin.Backend.Note note = backend.notificationsOf(me).get(0);
        // Builds the Intent a push notification would carry, from the note the gift created.
        Intent push = new Intent(home, HomeActivity.class).putExtra("pushnotification_id", note.id).putExtra("type", note.type)
                .putExtra("object_id", note.objectId).putExtra("sender_userid", ann).putExtra("sender_username", "Ann Tester");
        HomeActivity opened = (HomeActivity) host.start(push);
        // Opening the notification must mark it read on the backend.
        until(host, () -> note.read);
        host.settle(500);
        // Reads the newly started activity's manager. top() would still look at the first
        // activity.
        Fragment shown = opened.getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer);
        assertTrue(shown instanceof SettingsFragment);
        assertEquals("150", ((TextView) shown.getView().findViewById(R.id.txtReceivedCoins)).getText().toString());
        assertTrue(note.read);
    }

    // ---- helpers ----

    /** Signed in with that balance (server and session, as the sign-in stores it), on the home screen. */
    AppHost home(int coins) throws Exception {
        AppHost host = new AppHost();
        // A fresh backend per test, so no state carries over between tests.
        backend = standin.StandIns.backend();
        me = host.signIn("wes");
        // Server and session get the same balance, because openWallet waits for the two to agree.
        backend.users.get(me).coins = coins;
        App.getPreferences().setCoins(coins);
        home = (HomeActivity) host.launch();
        return host;
    }

    /** Own profile → its menu → Wallet, as the user goes there. */
    WalletFragment openWallet(AppHost host) {
        // Shows the user's own profile first, then goes through its menu, as a user would.
        HomeActivity.replaceMainFragment(home.getSupportFragmentManager(), ProfileFragment.newInstance("own", "", "wes", "", ""));
        until(host, () -> top() instanceof ProfileFragment);
        top().getView().findViewById(R.id.prof_menu).performClick();
        host.settle(500);
        top().getView().findViewById(R.id.txtWallet).performClick();
        // Waits until the wallet is on top, the session balance matches the server, and the coin
        // list holds at least one pack besides the balance row. If this never happens, the cast
        // below fails.
        until(host, () -> top() instanceof WalletFragment && App.getPreferences().getCoins() == backend.users.get(me).coins
                && top().getChildFragmentManager().findFragmentById(R.id.layoutWalletContainer) != null
                && ((CoinsFragment) top().getChildFragmentManager().findFragmentById(R.id.layoutWalletContainer)).coins.size() > 1);
        host.settle(300);
        return (WalletFragment) top();
    }

    /** The wallet's Settings tab. */
    Fragment openSettings(AppHost host) {
        WalletFragment wallet = openWallet(host);
        // Remembers the log size, so only requests made after the tab click count toward the wait.
        int before = standin.StandIns.LOG.size();
        wallet.settingsTab.performClick();
        until(host, () -> standin.StandIns.LOG.subList(before, standin.StandIns.LOG.size()).toString().contains("receivedcoindetails"));
        host.settle(1000);
        // Returns the wallet, not its settings page, because settingsItem looks inside the
        // wallet's child container.
        return wallet;
    }

    /** Clicks an entry of the wallet settings list shown in that screen; returns the screen it opens. */
    Fragment settingsItem(AppHost host, Fragment screen, String title) {
        // The settings list lives in the given screen's child container, and its entries are
        // matched by exact title.
        Fragment page = screen.getChildFragmentManager().findFragmentById(R.id.layoutWalletContainer);
        row(page.getView().findViewById(R.id.recycler), title).performClick();
        host.settle(1000);
        return top();
    }

    /** Lets the app run until done (a reply arrived), at most 10 s of app time. */
    static void until(AppHost host, java.util.function.BooleanSupplier done) {
        // Runs app time in steps of 100 ms, 100 steps at most, and then gives up silently. Callers
        // assert again afterwards so a timeout shows up as a failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.settle(100);
    }

    Fragment top() {
        return home.getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer);
    }

    Map<String, Object> call(String endpoint, String... kv) {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", me);
        p.put("access_token", backend.token(me));
        // Arguments are read as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return backend.call(endpoint, p);
    }

    /** Pulls the list down: the refresh listener the screen set. */
    static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // Reaches the private listener by reflection and calls onRefresh directly, without the
        // pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows that are currently laid out are attached, so index 0 is the first visible row.
        // That is why tests scroll to 0 before reading.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first attached row whose subtree has a view with exactly this text.
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    static boolean contains(View view, String text) {
        // Exact, case-sensitive match of the whole text; a depth-first walk through nested groups
        // follows.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (!(view instanceof android.view.ViewGroup)) return false;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
