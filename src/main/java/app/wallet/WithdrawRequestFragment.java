/*
 * Shows the user's withdraw requests in a paged list with pull-to-refresh and a back button.
 * onCreateView builds WithdrawViewHolder, wires up WithdrawRefreshListener and
 * WithdrawButtonClickListener, and loads page 1. Endless scrolling and refresh also go through
 * loadPage to loadWithdraws. The withdraws list is shared with WithdrawRequestAdapter, and each
 * response is merged into it in place before the adapter is notified.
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

import app.gift.request.WithdrawRequestListRequest;
import app.net.callback.ApiCallback;
import app.types.ItemCheckCallback;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawRequestFragment extends Fragment {

    /**
     * Set in onCreateView; the network callbacks reach the views through it, so they expect the
     * view to exist.
     */
    public WithdrawViewHolder holder;
    /**
     * Read by the adapter as its data; loadWithdraws changes it in place, so once the view exists
     * it must not be replaced.
     */
    public ArrayList<WithdrawRequest> withdraws = new ArrayList<>();

    /**
     * Finds the views, sets up the list and serves as the adapter's click callback; it is an inner
     * class so it can reach the fragment's withdraws list.
     */
    public class WithdrawViewHolder implements ItemCheckCallback {
        public final EndlessScrollListener scrollListener;
        public WithdrawRequestAdapter adapter;
        public final View backButton;
        public final LinearLayoutManager layoutManager;
        public final View loadMoreView;
        public final View progressView;
        
        public final RecyclerView recycler;
        public final View rootView;
        public final TextView emptyText;

        
        public final SwipeRefreshLayout swipeRefresh;

        public WithdrawViewHolder(View view) {
            // Created first so the adapter setup and WithdrawRefreshListener can use it; each page
            // it asks for is loaded through loadPage.
            this.scrollListener = new EndlessScrollListener() {
                @Override // app.util.EndlessScrollListener
                public void onLoadMore(int i) {
                    WithdrawRequestFragment.loadPage(WithdrawRequestFragment.this, i);
                }
            };
            this.rootView = view;
            this.backButton = view.findViewById(R.id.icBack);
            this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            this.recycler = (RecyclerView) view.findViewById(R.id.recycler);
            this.loadMoreView = view.findViewById(R.id.loadMore);
            this.progressView = view.findViewById(R.id.progress);
            this.emptyText = (TextView) view.findViewById(R.id.txtNoData);
            this.layoutManager = new LinearLayoutManager(WithdrawRequestFragment.this.getActivity(), RecyclerView.VERTICAL, false);
            this.recycler.setLayoutManager(this.layoutManager);
            // Same list setup as the coins screen: fixed size, no view cache and no nested
            // scrolling, plus the shared divider from AppUtils.itemDecoration.
            this.recycler.setHasFixedSize(true);
            this.recycler.setItemViewCacheSize(0);
            this.recycler.setNestedScrollingEnabled(false);
            this.recycler.addItemDecoration(AppUtils.itemDecoration());
            this.recycler.addOnScrollListener(this.scrollListener);
            // The adapter wraps the fragment's withdraws list and reports clicks back to this
            // holder.
            this.adapter = new WithdrawRequestAdapter(WithdrawRequestFragment.this.withdraws);
            this.adapter.listener = this;
            this.recycler.setAdapter(this.adapter);
        }

        @Override // app.types.ItemCheckCallback
        public void onItemClick(Object obj, int i, Object[] objArr) {
            WithdrawRequest withdrawRequest = (WithdrawRequest) obj;
        }

        public void showLoadMore(boolean show) {
            this.loadMoreView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void showProgress(boolean show) {
            this.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void showEmpty(boolean show) {
            this.emptyText.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * Lets WithdrawRefreshListener and WithdrawButtonClickListener reach the enclosing
         * fragment.
         */
        final WithdrawRequestFragment outer() {
            return WithdrawRequestFragment.this;
        }
    }

    /**
     * Static entry for the first load, scrolling and refresh; the first page is 1.
     */
    public static void loadPage(WithdrawRequestFragment withdrawRequestFragment, int i) {
        withdrawRequestFragment.loadWithdraws(i);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.holder = new WithdrawViewHolder(inflater.inflate(R.layout.wallet_tools_withdraw_req_list_frag, container, false));
        this.holder.swipeRefresh.setOnRefreshListener(new WithdrawRefreshListener(this.holder));
        this.holder.showLoadMore(false);
        this.holder.showProgress(false);
        this.holder.showEmpty(true);
        loadPage(this, 1);
        this.holder.backButton.setOnClickListener(new WithdrawButtonClickListener(this.holder));
        return this.holder.rootView;
    }

    /**
     * Creates the fragment with an empty withdraws list; it takes no arguments.
     */
    public static WithdrawRequestFragment newInstance() {
        WithdrawRequestFragment withdrawRequestFragment = new WithdrawRequestFragment();
        withdrawRequestFragment.withdraws = new ArrayList<>();
        return withdrawRequestFragment;
    }

    /**
     * Requests page i of withdraw requests. Page 1 replaces the list and later pages append in
     * arrival order, so page 1 with 10 items followed by page 2 with 4 leaves 14 rows. A response
     * whose status is not "true" in any case changes nothing, and a bad element ends parsing but
     * keeps the items before it.
     */
    public final void loadWithdraws(final int i) {
        new WithdrawRequestListRequest(i).execute(new ApiCallback() {
            @Override // app.net.callback.ApiCallback
            public void onSuccess(String str) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (jSONObject.has("status") && jSONObject.getString("status").equalsIgnoreCase("true")) {
                        JSONArray jSONArray = jSONObject.getJSONArray("result");
                        ArrayList arrayList = new ArrayList();
                        try {
                            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                arrayList.add(WithdrawRequest.fromJson(jSONArray.getJSONObject(i2)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (i == 1) {
                            WithdrawRequestFragment.this.withdraws.clear();
                        }
                        WithdrawRequestFragment.this.withdraws.addAll(arrayList);
                        WithdrawRequestFragment.this.holder.adapter.notifyDataSetChanged();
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
                boolean z2 = true;
                boolean z3 = !WithdrawRequestFragment.this.holder.swipeRefresh.isRefreshing() && z && i == 1;
                WithdrawRequestFragment.this.holder.showProgress(z3);
                if (!z && WithdrawRequestFragment.this.holder.swipeRefresh.isRefreshing()) {
                    WithdrawRequestFragment.this.holder.swipeRefresh.setRefreshing(false);
                }
                WithdrawRequestFragment.this.holder.showLoadMore(z && i > 1);
                WithdrawViewHolder withdrawViewHolder = WithdrawRequestFragment.this.holder;
                // z2 stays true only when loading has ended and the list is empty.
                if (z || !WithdrawRequestFragment.this.withdraws.isEmpty()) {
                    z2 = false;
                }
                withdrawViewHolder.showEmpty(z2);
            }
        });
    }
}
