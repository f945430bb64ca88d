/*
 * Shows purchasable coin packs in a paged list headed by a row with the user's current coin
 * balance, and runs the in-app purchase for a tapped pack. onAttach builds a UiCheckout over one
 * shared Billing, onCreate starts it and onDestroy stops it, and onCreateView builds
 * CoinsViewHolder and loads page 1. The first load, paging and pull-to-refresh all go through
 * loadPage to loadCoins, which fills the coins list that the adapter reads. A tap starts the
 * purchase flow, CoinPurchaseCallback consumes it, and updateTotalCoins reports it and stores the
 * new total in preferences; purchaseListener patches the balance row when it is given a new count.
 */
package app.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.gift.request.PackListRequest;
import app.gift.request.SaveTransactionRequest;
import app.net.callback.ApiCallback;
import app.types.CoinListener;
import app.types.ItemCheckCallback;
import app.types.ItemListener;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.IntentStarter;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.UiCheckout;

public class CoinsFragment extends Fragment {

    /**
     * Set in onCreateView; the network and balance callbacks reach the views through it, so they
     * expect the view to have been built.
     */
    public CoinsViewHolder holder;
    /**
     * The same list instance is handed to CoinsAdapter, and loadCoins changes it in place before
     * notifying, so it must not be reassigned. After page 1 loads, index 0 is the availCoins
     * balance row.
     */
    public ArrayList<Coin> coins = new ArrayList<>();
    /**
     * Set in onAttach and used from onCreate to onDestroy; onActivityResult and the purchase
     * callbacks also read it.
     */
    public UiCheckout billingClient;
    /**
     * Receives a new coin count i, writes it into coins[0], the balance row, and refreshes only
     * that row. The update is posted through the root view, so it runs on the UI thread 100 ms
     * later; if the list is still empty, get(0) throws and the exception is only logged.
     */
    public CoinListener purchaseListener = new CoinListener() {
        @Override // app.types.CoinListener
        public void onCoinsChanged(final int i, Object... objArr) {
            try {
                CoinsFragment.this.holder.rootView.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            CoinsFragment.this.coins.get(0).coinCount = i;
                            CoinsFragment.this.holder.adapter.notifyItemChanged(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds the inflated views and the list setup; it is an inner class so its callbacks can reach
     * the fragment's coins list and billing client.
     */
    public class CoinsViewHolder implements ItemCheckCallback<Coin> {
        public CoinsAdapter adapter;
        public final EndlessScrollListener scrollListener;
        public final View rootView;
        public final RecyclerView recycler;
        public final View loadMoreView;
        public final View progressView;
        public final TextView emptyText;
        public final SwipeRefreshLayout swipeRefresh;
        public final LinearLayoutManager layoutManager;

        public void onItemEvent(Object obj, int i, Object[] objArr) {
            Coin coin = (Coin) obj;
        }

        /**
         * 0 and 8 are View.VISIBLE and View.GONE, as in showEmpty and showLoadMore.
         */
        public void showProgress(boolean z) {
            this.progressView.setVisibility(z ? 0 : 8);
        }

        public void showEmpty(boolean z) {
            this.emptyText.setVisibility(z ? 0 : 8);
        }

        public CoinsViewHolder(View view) {
            // Assigned first because the refresh listener below reads it; each page the scroll
            // listener asks for is loaded through loadPage.
            this.scrollListener = new EndlessScrollListener() {
                @Override // app.util.EndlessScrollListener
                public void onLoadMore(int i) {
                    CoinsFragment.loadPage(CoinsFragment.this, i);
                }
            };
            this.rootView = view;
            this.recycler = (RecyclerView) view.findViewById(R.id.recycler);
            this.loadMoreView = view.findViewById(R.id.loadMore);
            this.progressView = view.findViewById(R.id.progress);
            this.emptyText = (TextView) view.findViewById(R.id.txtNoData);
            this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


            // Pull-to-refresh resets the paging state and reloads whatever page the listener then
            // reports as current; loadCoins only clears the list and rebuilds the balance row when
            // that page is 1.
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
                public void onRefresh() {
                    CoinsViewHolder.this.scrollListener.reset();
                    CoinsFragment.loadPage(CoinsViewHolder.this.outer(), CoinsViewHolder.this.scrollListener.currentPage);
                }
            });
            this.layoutManager = new LinearLayoutManager(CoinsFragment.this.getActivity(), RecyclerView.VERTICAL, false);
            this.recycler.setLayoutManager(this.layoutManager);
            // setHasFixedSize tells the RecyclerView that adapter changes do not resize it, and a
            // view cache size of 0 sends offscreen rows straight to the recycled pool.
            this.recycler.setHasFixedSize(true);
            this.recycler.setItemViewCacheSize(0);
            this.recycler.setNestedScrollingEnabled(false);
            Context context = view.getContext();
            // Draws a 1 dp divider in the black10 colour between rows.
            HorizontalDividerItemDecoration.Builder dividerBuilder = new HorizontalDividerItemDecoration.Builder(context);
            dividerBuilder.color(AppUtils.getColor(R.color.black10));
            dividerBuilder.size(AppUtils.dpToPx(Integer.valueOf(1)));
            this.recycler.addItemDecoration(dividerBuilder.build());
            this.recycler.addOnScrollListener(this.scrollListener);
            // Method references adapt this holder's handlers to the adapter's listener types:
            // onCoinEvent does nothing, while onItemClick starts a purchase.
            ItemListener itemListener = (ItemListener<Coin>) this::onCoinEvent;
            ItemCheckCallback clickCallback = (ItemCheckCallback<Coin>) this::onItemClick;
            // The adapter shares the fragment's coins list, so later loads only need
            // notifyDataSetChanged.
            this.adapter = new CoinsAdapter(CoinsFragment.this.coins, itemListener, clickCallback);
            this.recycler.setAdapter(this.adapter);
        }

        @Override // app.types.ItemCheckCallback
        public void onItemClick(Coin coin, int i, Object... objArr) {
            if (coin != null && !TextUtils.isEmpty(coin.getProductId())) {
                String productId = coin.getProductId();
                try {
                    CoinsFragment.this.billingClient.startPurchaseFlow("inapp", productId, null, new RequestListener() {
                        @Override // org.solovyev.android.checkout.RequestListener
                        public void onError(int i, Exception exc) {
                            exc.printStackTrace();
                            if (i == 1) {
                                AppUtils.showToast(R.string.str_purchase_cancelled);
                            }
                        }

                        @Override // org.solovyev.android.checkout.RequestListener
                        public void onSuccess(Object obj) {
                            // The success result is the Purchase; it is passed on with the tapped
                            // coin so the server save gets both the pack and the order id.
                            Purchase purchase = (Purchase) obj;
                            try {
                                CoinsFragment.getBillingClient(CoinsFragment.this).whenReady(new CoinPurchaseCallback(CoinsFragment.this, coin, purchase));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void onCoinEvent(Coin coin, int i, Object... objArr) {}

        public void showLoadMore(boolean z) {
            this.loadMoreView.setVisibility(z ? 0 : 8);
        }

        /**
         * Lets the refresh listener reach the enclosing fragment.
         */
        final CoinsFragment outer() {
            return CoinsFragment.this;
        }
    }

    /**
     * Static entry used by the scroll listener, refresh and onCreateView; the first page is 1.
     */
    public static void loadPage(CoinsFragment coinsFragment, int i) {
        coinsFragment.loadCoins(i);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        this.billingClient.stop();
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.billingClient.start();
    }

    /**
     * Requests page i of coin packs and merges the result. Later pages are appended in arrival
     * order, while page 1 clears the list, saves wallet_coin_count to preferences and adds the
     * balance row first. For example, page 1 returning wallet_coin_count 120 and three packs
     * leaves coins as [balance 120, pack, pack, pack], and page 2 then appends its packs after
     * those.
     */
    public final void loadCoins(final int i) {
        new PackListRequest(i, "").execute(new ApiCallback() {
            @Override // app.net.callback.ApiCallback
            public void onSuccess(String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    // status is compared ignoring case, so "true" and "TRUE" both count; any other
                    // response leaves the list unchanged.
                    if (jSONObject.has("status") && jSONObject.getString("status").equalsIgnoreCase("true")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("result");
                        ArrayList arrayList = new ArrayList();
                        // The try wraps the whole loop, so a bad element stops parsing there but
                        // the packs already parsed are still added.
                        try {
                            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                arrayList.add(Coin.fromJson(jSONArray.getJSONObject(i2)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (i == 1) {
                            CoinsFragment.this.coins.clear();
                            if (jSONObject.has("wallet_coin_count")) {
                                App.getPreferences().setCoins(Integer.valueOf(jSONObject.getInt("wallet_coin_count")));
                            }
                            ArrayList<Coin> coinList = CoinsFragment.this.coins;
                            Coin availableCoins;
                            // Without wallet_coin_count in the response, the balance row falls
                            // back to the count last stored in preferences.
                            if (jSONObject.has("wallet_coin_count")) {
                                int walletCoinCount = jSONObject.getInt("wallet_coin_count");
                                availableCoins = new Coin(Coin.Type.availCoins);
                                availableCoins.coinCount = walletCoinCount;
                            } else {
                                availableCoins = new Coin(Coin.Type.availCoins);
                                availableCoins.coinCount = App.getPreferences().getCoins();
                            }
                            coinList.add(availableCoins);
                        }
                        // Runs for every page; on page 1 the packs land after the balance row.
                        CoinsFragment.this.coins.addAll(arrayList);
                        CoinsFragment.this.holder.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override // app.net.callback.ApiCallback
            public void onError(Exception exc) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override // app.net.callback.ApiCallback
            public void onLoading(boolean z) {
                CoinsFragment.this.holder.showProgress(!CoinsFragment.this.holder.swipeRefresh.isRefreshing() && z && i == 1);
                CoinsFragment.this.holder.showLoadMore(z && i > 1);
                CoinsFragment.this.holder.showEmpty(!z && CoinsFragment.this.coins != null && CoinsFragment.this.coins.isEmpty());
                if (z) {
                    return;
                }
                // When loading ends, the pull-to-refresh spinner is stopped.
                try {
                    if (CoinsFragment.this.holder.swipeRefresh.isRefreshing()) {
                        CoinsFragment.this.holder.swipeRefresh.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        App.getPreferences().addListener(this.purchaseListener);
        super.onStart();
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        App.getPreferences().removeListener(this.purchaseListener);
        super.onStop();
    }

    /**
     * Static entry from CoinPurchaseCallback that reports a completed purchase to the server.
     */
    public static void saveTransaction(CoinsFragment coinsFragment, Coin coin, String transactionId) {
        coinsFragment.updateTotalCoins(coin, transactionId);
    }

    /**
     * Accessor used from the purchase success callback to wait on the client with whenReady.
     */
    public static UiCheckout getBillingClient(CoinsFragment coinsFragment) {
        return coinsFragment.billingClient;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int i, int i2, Intent intent) {
        this.billingClient.onActivityResult(i, i2, intent);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.holder = new CoinsViewHolder(layoutInflater.inflate(R.layout.wallet_coins_fragment, viewGroup, false));
        this.holder.showLoadMore(false);
        this.holder.showProgress(false);
        this.holder.showEmpty(true);
        loadPage(this, 1);
        return this.holder.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = (Activity) context;
        Billing config = billing();
        BillingFragmentHolder fragmentHolder = new BillingFragmentHolder(this);
        this.billingClient = Checkout.forUi(fragmentHolder, this, config);
    }

    /** The app's one Billing (Checkout wants a single one), made on first use. */
    public static Billing billing;

    /**
     * The public key comes from the wallet_billing_public_key string resource; later calls return
     * the stored instance, so every fragment shares it.
     */
    public static Billing billing() {
        if (billing == null) {
            billing = new Billing(App.getAppContext(), new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    return AppUtils.getString(R.string.wallet_billing_public_key);
                }
            });
        }
        return billing;
    }

    /**
     * Reports the purchase to the server with the coin id (empty when null), the product id and
     * the order id. On a true status, total_coins is read as a string and parsed, and a negative
     * total is not stored. The progress view tracks the request.
     */
    public final void updateTotalCoins(Coin coin, String transactionId) {
        new SaveTransactionRequest(coin.id == null ? "" : coin.id, coin.getProductId(), transactionId).execute(new ApiCallback() {
            @Override // app.net.callback.ApiCallback
            public void onError(Exception exc) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override // app.net.callback.ApiCallback
            public void onLoading(boolean z) {
                CoinsFragment.this.holder.progressView.setVisibility(z ? 0 : 8);
            }

            @Override // app.net.callback.ApiCallback
            public void onSuccess(String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.has("status") && jSONObject.getString("status").equalsIgnoreCase("true")) {
                        int i = 0;
                        try {
                            if (jSONObject.has("total_coins")) {
                                i = Integer.parseInt(jSONObject.getString("total_coins"));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (i >= 0) {
                            App.getPreferences().setCoins(Integer.valueOf(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * IntentStarter that launches the purchase IntentSender from the fragment rather than its
     * activity, so the result comes back to the fragment's onActivityResult.
     */
    public static class BillingFragmentHolder implements IntentStarter {
        public final Fragment fragment;

        public BillingFragmentHolder(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override // org.solovyev.android.checkout.IntentStarter
        public void startForResult(IntentSender intentSender, int requestCode, Intent intent) throws IntentSender.SendIntentException {
            // The request code comes from Checkout so it can match the result; no fill-in flags or
            // options are added.
            this.fragment.startIntentSenderForResult(intentSender, requestCode, intent, 0, 0, 0, null);
        }
    }
}
