/*
 * Builds the wallet settings page. onCreateView fills the shared items list with three entries and
 * builds a SettingsPageHolder that wires the list, adapter and pull-to-refresh. It then registers
 * a ReceivedCoinsListener on AppPreferences for the received-coins text and starts refresh.
 * refresh stores server values in AppPreferences, and the registered listener updates the text
 * from there, so the page never writes the response into the text directly. Tapping an entry opens
 * its screen in HomeActivity's main container; onDestroyView removes the listener only if it still
 * belongs to this page.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.gift.request.ReceivedCoinDetailsRequest;
import app.gift.ui.ReceivedCoinsListener;
import app.net.callback.ApiCallback;
import app.types.ItemCheckCallback;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The wallet's settings page: the received coins and the wallet tools (exchange, withdraw
 * requests, payout details). Opening and pulling to refresh reload the received coins, balance,
 * coin value and withdraw minimum.
 */
public class SettingsPage extends Fragment {

    public SettingsPageHolder holder;
    /**
     * Shared with the adapter by reference and refilled on each onCreateView.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Owns the page's views and also serves as the list's click callback.
     */
    public class SettingsPageHolder implements ItemCheckCallback<ListItem> {
        public final SettingsPage outer = SettingsPage.this;
        public final View rootView;
        public final SwipeRefreshLayout swipeRefresh;
        public final TextView receivedCoinsText;
        public final RecyclerView recycler;
        public final ListItemAdapter adapter;

        public SettingsPageHolder(View view) {
            this.rootView = view;
            this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            this.receivedCoinsText = (TextView) view.findViewById(R.id.txtReceivedCoins);
            this.recycler = (RecyclerView) view.findViewById(R.id.recycler);
            this.recycler.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
            this.recycler.addItemDecoration(AppUtils.itemDecoration());
            this.adapter = new ListItemAdapter(items, this);
            this.recycler.setAdapter(this.adapter);
            // The refresh listener gets this holder, so pull-to-refresh works through the same
            // views.
            this.swipeRefresh.setOnRefreshListener(new ReloadRefreshListener(this));
        }

        @Override // app.types.ItemCheckCallback
        public void onItemClick(ListItem item, int position, Object... args) {
            Fragment next;
            // The screen is chosen by the title's resource id, so the order of the list doesn't
            // matter. Anything other than the first two ids, which is the payout-details entry,
            // opens BankInfoFragment.
            switch (item.titleRes) {
                case R.string.wallet_exchange_coins:
                    next = new ExchangeFragment();
                    break;
                case R.string.wallet_withdraw_requests:
                    next = WithdrawRequestFragment.newInstance();
                    break;
                default:
                    next = new BankInfoFragment();
                    break;
            }
            // Replaces the activity's main container through the activity's fragment manager, not
            // this page's child manager.
            HomeActivity.replaceFragment(getActivity().getSupportFragmentManager(), next, R.id.mainMenuContainer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared first because onCreateView runs again whenever the view is recreated, and would
        // otherwise append duplicate entries.
        items.clear();
        items.add(new ListItem(R.string.wallet_exchange_coins));
        items.add(new ListItem(R.string.wallet_withdraw_requests));
        items.add(new ListItem(R.string.wallet_payout_details));
        holder = new SettingsPageHolder(inflater.inflate(R.layout.wallet_settings_page, container, false));
        // the received-coins total follows AppPreferences.setReceivedCoins while this page is shown
        App.getPreferences().listener = new ReceivedCoinsListener(holder.receivedCoinsText);
        // Shows the stored value at once, before refresh answers.
        holder.receivedCoinsText.setText(String.valueOf(App.getPreferences().getReceivedCoins()));
        // Must come after holder is set, because onLoading reads page.holder.
        refresh(this);
        return holder.rootView;
    }

    @Override
    public void onDestroyView() {
        AppPreferences prefs = App.getPreferences();
        // Another page may have registered its own listener since, so only this page's listener is
        // cleared, matched by the text view it writes to.
        if (prefs.listener != null && prefs.listener.receivedCoinsText == holder.receivedCoinsText) {
            prefs.listener = null;
        }
        super.onDestroyView();
    }

    /**
     * Stores the received coins, balance, coin value and withdraw minimum the server reports; keys
     * it leaves out keep their stored values.
     */
    public static void refresh(final SettingsPage page) {
        new ReceivedCoinDetailsRequest().execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // status may be the string "true" or a JSON boolean, since getString turns a
                    // boolean into its text.
                    if (json.has("status") && json.getString("status").equalsIgnoreCase("true")) {
                        AppPreferences prefs = App.getPreferences();
                        // Keys are stored in this order; if one has the wrong type, getInt or
                        // getDouble throws and the later keys are skipped, for example when
                        // "coins" is "abc".
                        if (json.has("coin_value")) {
                            prefs.setCoinValue(json.getString("coin_value"));
                        }
                        if (json.has("min_withdraw_coins")) {
                            // Read as a double and narrowed to float for storage.
                            prefs.setMinBalance((float) json.getDouble("min_withdraw_coins"));
                        }
                        if (json.has("coins")) {
                            // setCoins also passes the new balance on to the coin listener.
                            prefs.setCoins(json.getInt("coins"));
                        }
                        if (json.has("received_coins")) {
                            // setReceivedCoins feeds the listener registered in onCreateView,
                            // which updates the text.
                            prefs.setReceivedCoins(json.getInt("received_coins"));
                        }
                    }
                } catch (Exception e) {
                    // A response that isn't JSON leaves every stored value unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean show) {
                // The refresh spinner follows the request, whether the page was just opened or
                // pulled down.
                page.holder.swipeRefresh.setRefreshing(show);
            }
        });
    }
}
