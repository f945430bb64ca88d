/*
 * Lists broadcasts from BroadcastsCall, requested with userId, groupId and filter, in a
 * RecyclerView with pull-to-refresh and endless scrolling. BroadcastListViews binds the layout,
 * creates a FeedAdapter over items, and wires an EndlessScrollListener and a refresh listener.
 * Both listeners call loadBroadcasts() with the scroll listener's currentPage. onCreateView()
 * loads the first page, and onResume() reloads through the refresh listener when reloadPending was
 * set. loadBroadcasts() hands parsed pages to the adapter and drives the full-screen loader,
 * bottom wheel, refresh spinner and no-data text from the call's loading state.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Broadcast;
import app.net.BroadcastsCall;
import app.net.callback.ApiCallback;
import app.social.ui.FeedAdapter;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastListFragment extends Fragment {

    /**
     * Backing list handed to FeedAdapter; recreated in each onCreateView before the views are
     * built.
     */
    public ArrayList<Broadcast> items;
    /**
     * Static, so any screen can flag a reload. onResume consumes it only once views exist, then clears
     * it.
     */
    public static boolean reloadPending;

    /**
     * Sent with every request, and compared with the stored user id to tell the adapter whether
     * the list belongs to the viewer.
     */
    public String userId = "";
    /** Set for a group's history: only the broadcasts made to this group are listed. */
    public String groupId = "";
    public BroadcastListViews views;

    public String filter = "";

    public class BroadcastListViews {
        public final View root;

        public CompatImageView backButton;
        public CompatTextView noDataText;


        public RecyclerView recyclerView;
        public FeedAdapter adapter;
        public final EndlessScrollListener scrollListener;
        public SwipeRefreshLayout refreshLayout;
        public ProgressWheel bottomProgress;
        public RelativeLayout progressLayout;
        /**
         * The list is not cleared here; loadBroadcasts tells addItems whether the page it loads is
         * page 1.
         */
        public final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);

                // reset scroll listener
                scrollListener.reset();

                loadBroadcasts(filter, scrollListener.currentPage);
            }
        };

        public BroadcastListViews(View root) {

            this.root = root;
            backButton = root.findViewById(R.id.broad_back);
            refreshLayout = root.findViewById(R.id.list_refresh);
            recyclerView = root.findViewById(R.id.broad_Recycler);
            noDataText = root.findViewById(R.id.list_txtNoData);
            progressLayout = root.findViewById(R.id.progress_lay);
            bottomProgress = root.findViewById(R.id.progress_wheel_bottom);

                    LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(lm);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.scrollToPosition(0);
                    recyclerView.setNestedScrollingEnabled(false);

                    // Stays shown until the first load ends, when onLoading(false) shows or hides
                    // it by the adapter's item count.
                    if (noDataText != null)
                        noDataText.setVisibility(View.VISIBLE);
                    bottomProgress.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);

                    // onLoadMore ignores its page argument and loads scrollListener.currentPage,
                    // the same value the refresh path uses.
                    scrollListener = new EndlessScrollListener(1) {
                        @Override
                        public void onLoadMore(int page) {
                            loadBroadcasts(filter, scrollListener.currentPage);
                        }
                    };
                    adapter = new FeedAdapter(items, getActivity(), userId.equals(App.getPreferences().getUserId()),noDataText);

                    // connect adapter
                    recyclerView.setAdapter(adapter);
                    // connect refresh and scroll listeners
                    refreshLayout.setOnRefreshListener(refreshListener);
                    recyclerView.addOnScrollListener(scrollListener);


            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Initiate views from layout resource
        items = new ArrayList<>();
        // items is created first because the views constructor hands it to the adapter. views is
        // assigned before the load because every callback reaches the UI through views.
        views = new BroadcastListFragment.BroadcastListViews(inflater.inflate(R.layout.broadcast_list, container, false));

            loadBroadcasts(filter, views.scrollListener.currentPage);
        return views.root;
    }


    @Override
    public void onDestroyView() {
        AppUtils.unbindDrawables(views.root);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending reload runs only once views exist; otherwise the flag stays set for a later
        // resume.
        if (views != null && reloadPending) {
            views.refreshListener.onRefresh();
            reloadPending = false;
        }
    }

    /**
     * Every caller here passes the filter field.
     */
    public final void loadBroadcasts(String filter, final int page) {

        // execute call
        new BroadcastsCall(filter, "" + page,userId, groupId)
                .execute(new ApiCallback() {

                    @Override
                    public void onSuccess(String response) {

                        if (response != null && !response.equals("")) {
                            try {
                                JSONObject jsonobj = new JSONObject(response);
                                boolean status = false;
                                // A missing or false status adds nothing, and the no-data text is
                                // still decided later in onLoading(false).
                                if (jsonobj.has("status")) {
                                    status = jsonobj.getBoolean("status");
                                }
                                if (status) {
                                    // parse json as array holding broadcasts
                                    JSONArray array = jsonobj.getJSONArray("result");
                                    // convert items to models
                                    ArrayList<Broadcast> broadcasts = Broadcast.fromJsonArray(array);
                                    // The second argument tells the adapter whether this is page
                                    // 1.
                                    views.adapter.addItems(broadcasts, page == 1);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }

                    }

                    @Override
                    public void onError(Exception error) {
                        // Only a toast here; when ErrorListener reports, it follows with
                        // onLoading(false), which clears the loaders.
                        AppUtils.showToast(R.string.str_toast_please_try_again);
                    }

                    @Override
                    public void onLoading(boolean show) {
                        // show global loader
                        boolean refreshing = views.refreshLayout.isRefreshing();
                        boolean showLoader = show && !refreshing && page == 1;

                        views.progressLayout.setVisibility(showLoader ? View.VISIBLE : View.GONE);
                        // show bottom progress
                        boolean showBottomLoader = show && page > 1;
                        views.bottomProgress.setVisibility(showBottomLoader ? View.VISIBLE : View.GONE);
                        // disable refresh layout
                        if (!show) {
                            views.refreshLayout.setRefreshing(false);
                        }

                        // detect no items
                        boolean showNoItems = !show && (views.adapter.getItemCount() == 0);
                        if (views.noDataText != null)
                            views.noDataText.setVisibility(showNoItems ? View.VISIBLE : View.GONE);

                    }

                });
    }

}
