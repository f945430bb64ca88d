package app.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import app.types.ActionCallback;
import app.types.ItemCheckCallback;
import app.types.ItemListener;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinsFragment extends Fragment {

    public CoinsViewHolder holder;
    public ArrayList<Coin> coins;
    public l.c.a.a.k0 billingClient;
    public ActionCallback purchaseListener = new ActionCallback() {
        @Override // app.types.ActionCallback
        public void onAction(final int i, Object... objArr) {
            try {
                CoinsFragment.this.holder.rootView.postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            CoinsFragment.this.coins.get(0).coinCount = i;
                            CoinsFragment.this.holder.adapter.c(0);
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

    public class CoinsViewHolder implements ItemListener, ItemCheckCallback<Coin> {
        public CoinsAdapter adapter;
        public final EndlessScrollListener scrollListener;
        public final View rootView;
        public final RecyclerView recycler;
        public final View loadMoreView;
        public final View progressView;
        public final TextView emptyText;
        public final SwipeRefreshLayout swipeRefresh;
        public final LinearLayoutManager layoutManager;

        @Override // app.types.ItemListener
        public void onItemEvent(Object obj, int i, Object[] objArr) {
            Coin coin = (Coin) obj;
        }

        public void showProgress(boolean z) {
            this.progressView.setVisibility(z ? 0 : 8);
        }

        public void showEmpty(boolean z) {
            this.emptyText.setVisibility(z ? 0 : 8);
        }

        public CoinsViewHolder(View view) {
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


            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
                public void onRefresh() {
                    CoinsViewHolder.this.scrollListener.reset();
                    CoinsFragment.loadPage(CoinsViewHolder.this.outer(), CoinsViewHolder.this.scrollListener.currentPage);
                }
            });
            CoinsFragment.this.h();
            this.layoutManager = new LinearLayoutManager(1, false);
            this.recycler.setLayoutManager(this.layoutManager);
            this.recycler.setHasFixedSize(true);
            this.recycler.g(0);
            this.recycler.setNestedScrollingEnabled(false);
            Context context = view.getContext();
            c.n.a.c_2.a_2 dividerBuilder = new c.n.a.c_2.a_2(context);
            dividerBuilder.a(AppUtils.getColor(R.color.black10));
            dividerBuilder.b(AppUtils.toPixels(Integer.valueOf(1)));
            this.recycler.a(new c.n.a.c_2(dividerBuilder));
            this.recycler.a(this.scrollListener);
            ItemListener itemListener = (ItemListener<Coin>) this::onCoinEvent;
            ItemCheckCallback clickCallback = (ItemCheckCallback<Coin>) this::onItemClick;
            this.adapter = new CoinsAdapter(CoinsFragment.this.coins, itemListener, clickCallback);
            this.recycler.setAdapter(this.adapter);
        }

        @Override // app.types.ItemCheckCallback
        public void onItemClick(Coin coin, int i, Object... objArr) {
            if (coin != null && !TextUtils.isEmpty(coin.getProductId())) {
                String productId = coin.getProductId();
                try {
                    CoinsFragment.this.billingClient.a("inapp", productId, null, new l.c.a.a.d0() {
                        @Override // l.c.a.a.d0
                        public void a(int i, Exception exc) {
                            exc.printStackTrace();
                            if (i == 1) {
                                AppUtils.toast(R.string.str_purchase_cancelled);
                            }
                        }

                        @Override // l.c.a.a.d0
                        public void onSuccess(Object obj) {
                            l.c.a.a.y purchase = (l.c.a.a.y) obj;
                            try {
                                CoinsFragment.getBillingClient(CoinsFragment.this).b(new CoinPurchaseCallback(CoinsFragment.this, coin, purchase));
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

        final CoinsFragment outer() {
            return CoinsFragment.this;
        }
    }

    public static void loadPage(CoinsFragment coinsFragment, int i) {
        coinsFragment.loadCoins(i);
    }

    @Override // androidx.fragment.app.Fragment
    public void X() {
        this.billingClient.a();
        this.F = true;
    }

    @Override // androidx.fragment.app.Fragment
    public void b(Bundle bundle) {
        super.b(bundle);
        this.billingClient.a(null);
    }

    public final void loadCoins(final int i) {
        new PackListRequest(i, "").execute(new ApiCallback() {
            @Override // app.net.callback.ApiCallback
            public void onSuccess(String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.has("status") && jSONObject.getString("status").equalsIgnoreCase("true")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("result");
                        ArrayList arrayList = new ArrayList();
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
                                App.wallet().setCoins(Integer.valueOf(jSONObject.getInt("wallet_coin_count")));
                            }
                            ArrayList<Coin> coinList = CoinsFragment.this.coins;
                            Coin availableCoins;
                            if (jSONObject.has("wallet_coin_count")) {
                                int walletCoinCount = jSONObject.getInt("wallet_coin_count");
                                availableCoins = new Coin(Coin.Type.availCoins);
                                availableCoins.coinCount = walletCoinCount;
                            } else {
                                availableCoins = new Coin(Coin.Type.availCoins);
                                availableCoins.coinCount = App.wallet().getCoins();
                            }
                            coinList.add(availableCoins);
                        }
                        CoinsFragment.this.coins.addAll(arrayList);
                        CoinsFragment.this.holder.adapter.b_4.b();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override // app.net.callback.ApiCallback
            public void onError(Exception exc) {
                AppUtils.toast(R.string.str_toast_please_try_again);
            }

            @Override // app.net.callback.ApiCallback
            public void onLoading(boolean z) {
                CoinsFragment.this.holder.showProgress(!CoinsFragment.this.holder.swipeRefresh.c() && z && i == 1);
                CoinsFragment.this.holder.showLoadMore(z && i > 1);
                CoinsFragment.this.holder.showEmpty(!z && CoinsFragment.this.coins != null && CoinsFragment.this.coins.isEmpty());
                if (z) {
                    return;
                }
                try {
                    if (CoinsFragment.this.holder.swipeRefresh.c()) {
                        CoinsFragment.this.holder.swipeRefresh.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public void k0() {
        App.wallet().addCoinListener(this.purchaseListener);
        this.F = true;
    }

    @Override // androidx.fragment.app.Fragment
    public void l0() {
        App.wallet().removeCoinListener(this.purchaseListener);
        this.F = true;
    }

    public static void saveTransaction(CoinsFragment coinsFragment, Coin coin, String transactionId) {
        coinsFragment.updateTotalCoins(coin, transactionId);
    }

    public static l.c.a.a.k0 getBillingClient(CoinsFragment coinsFragment) {
        return coinsFragment.billingClient;
    }

    @Override // androidx.fragment.app.Fragment
    public void a(int i, int i2, Intent intent) {
        l.c.a.a.z purchaseFlow = this.billingClient.f.get(i);
        if (purchaseFlow == null) {
            l.c.a.a.c_2.c("Purchase flow doesn't exist for requestCode=" + i + ". Have you forgotten to create it?");
            return;
        }
        try {
            if (intent == null) {
                purchaseFlow.a(10003);
                return;
            }
            int intExtra = intent.getIntExtra("RESPONSE_CODE", 0);
            if (i2 != -1 || intExtra != 0) {
                purchaseFlow.a(intExtra);
                return;
            }
            String stringExtra = intent.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
            List purchases = Collections.singletonList(new l.c.a.a.y(stringExtra, signature));
            ((l.c.a.a.o) purchaseFlow.c).a(purchases, purchaseFlow.new b_2(null));
        } catch (RuntimeException | JSONException e) {
            purchaseFlow.a(e);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.holder = new CoinsViewHolder(layoutInflater.inflate(R.layout.wallet_coins_fragment, viewGroup, false));
        this.holder.showLoadMore(false);
        this.holder.showProgress(false);
        this.holder.showEmpty(true);
        loadPage(this, 1);
        return this.holder.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void a(Context context) {
        super.a(context);
        Activity activity = (Activity) context;
        l.c.a.a.c_2 config = App.billing().a();
        BillingFragmentHolder fragmentHolder = new BillingFragmentHolder(this);
        this.billingClient = new l.c.a.a.m_2(fragmentHolder, this, config);
    }

    public final void updateTotalCoins(Coin coin, String transactionId) {
        new SaveTransactionRequest(coin.id == null ? "" : coin.id, coin.getProductId(), transactionId).execute(new ApiCallback() {
            @Override // app.net.callback.ApiCallback
            public void onError(Exception exc) {
                AppUtils.toast(R.string.str_toast_please_try_again);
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
                            App.wallet().setCoins(Integer.valueOf(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static class BillingFragmentHolder implements l.c.a.a.q {
        public final Fragment fragment;

        public BillingFragmentHolder(Fragment fragment) {
            this.fragment = fragment;
        }
    }
}
