/*
 * Loads pages from FollowRequestListRequest into the shared requests list that RequestsAdapter
 * displays. onCreateView builds RequestViews and then starts the first load. RequestViews wires
 * the adapter, a scroll listener that asks for further pages, and a pull-to-refresh that resets
 * the listener and reloads page 1. Each parsed reply replaces the list on page 1 or appends to it
 * otherwise, then refreshes the adapter and the empty-state text.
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

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.FollowRequestListRequest;
import app.net.callback.ApiCallback;
import app.social.ui.RequestsAdapter;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

/**
 * The signed-in user's pending follow requests, answered row by row in RequestsAdapter. Pull-to-refresh
 * reloads page 1, scrolling near the end loads the next page.
 */
public class FollowRequestFragment extends Fragment {

    /**
     * The same list object is handed to RequestsAdapter, so it is changed in place with clear and
     * add and must not be reassigned, or the adapter would keep the old list.
     */
    public ArrayList<RequestsAdapter.FollowRequest> requests = new ArrayList<>();
    /**
     * Created in onCreateView, and loadRequests and its callbacks dereference it, so they must not
     * run before then.
     */
    public RequestViews views;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the block-list layout, and RequestViews gives it its own title.
        views = new RequestViews(inflater.inflate(R.layout.blocklist_frg, container, false));
        // Called after views is assigned, because the callback writes into views.
        loadRequests(1);
        return views.root;
    }

    @Override
    public void onDestroyView() {
        // Releases the drawables of the view tree before the view is destroyed, while the requests
        // list stays with the fragment.
        AppUtils.unbindDrawables(views.root);
        super.onDestroyView();
    }

    public void loadRequests(final int page) {
        // The page is sent as a string; for example, 2 becomes "2".
        new FollowRequestListRequest("" + page).execute(new ApiCallback() {
            @Override
            public void onSuccess(String json) {
                // Both indicators are switched off first, even when the reply turns out empty or
                // unparsable.
                views.refreshLayout.setRefreshing(false);
                views.bottomProgress.setVisibility(View.GONE);
                if (json == null || json.equals("")) return;
                try {
                    JSONObject data = new JSONObject(json);
                    // Cleared only after the reply has parsed, so a malformed page-1 reply keeps
                    // the old rows. It is cleared even when status is not "true", which leaves the
                    // list empty.
                    if (page == 1) requests.clear();
                    if (data.getString("status").equalsIgnoreCase("true")) {
                        JSONArray items = data.getJSONArray("result");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            RequestsAdapter.FollowRequest request = new RequestsAdapter.FollowRequest();
                            // user_id is required: a row without it throws and ends the loop,
                            // leaving the earlier rows added but the adapter not notified.
                            request.userId = item.getString("user_id");
                            request.userName = item.optString("username");
                            // A missing picture is stored as null rather than as an empty string.
                            request.profilePic = item.optString("profile_pic", null);
                            requests.add(request);
                        }
                    }
                    views.adapter.notifyDataSetChanged();
                    // Recomputed from the list after every reply that parses, so it reflects both
                    // the cleared and the appended cases.
                    views.noDataText.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex) {
                // Shows a retry toast and leaves the list as it was.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                // The centre overlay is shown only for a first-page load that is not a
                // pull-to-refresh. For example, page 1 at start-up shows it, while page 1 from a
                // swipe and page 2 from scrolling do not, because those have their own indicators.
                views.progressLayout.setVisibility(isLoading && page == 1 && !views.refreshLayout.isRefreshing() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Holds the inflated views and their wiring. As an inner class it reads the fragment's
     * requests list and calls loadRequests on the fragment.
     */
    public class RequestViews {
        public final View root;
        public CompatImageView backButton;
        public CompatTextView titleText, noDataText;
        public RecyclerView recycler;
        public SwipeRefreshLayout refreshLayout;
        public ProgressWheel bottomProgress;
        public RelativeLayout progressLayout;
        public RequestsAdapter adapter;
        public EndlessScrollListener scrollListener;

        public RequestViews(View root) {
            this.root = root;
            backButton = root.findViewById(R.id.block_back);
            titleText = root.findViewById(R.id.title);
            recycler = root.findViewById(R.id.block_Recycler);
            bottomProgress = root.findViewById(R.id.progress_wheel_bottom);
            progressLayout = root.findViewById(R.id.progress_lay);
            noDataText = root.findViewById(R.id.list_txtNoData);
            refreshLayout = root.findViewById(R.id.list_refresh);
            titleText.setText(R.string.profile_follow_requests);

            recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // The adapter receives the same requests list and the empty-state text view.
            adapter = new RequestsAdapter(getActivity(), requests, noDataText);
            recycler.setAdapter(adapter);
            // Its onLoadMore shows the bottom spinner and requests the page number it is given.
            scrollListener = new EndlessScrollListener(1) {
                @Override
                public void onLoadMore(int page) {
                    bottomProgress.setVisibility(View.VISIBLE);
                    loadRequests(page);
                }
            };
            recycler.addOnScrollListener(scrollListener);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // reset is called before page 1 is reloaded, so later scroll loads follow on
                    // from the fresh first page.
                    scrollListener.reset();
                    loadRequests(1);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back pops this fragment off the activity's back stack instead of finishing
                    // the activity.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
    }
}
