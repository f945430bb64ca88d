/*
 * Lists blocked users page by page from BlockedUsersCall in a RecyclerView with pull-to-refresh.
 * BlockListViews binds the layout, starts the load of page 1 and installs the refresh and scroll
 * listeners. loadBlockedUsers() parses each reply with parseUsers() into the shared blockedUsers
 * list. The scroll listener asks for the next page when the end is within visibleThreshold items,
 * and the refresh listener resets the paging fields and loads page 1 again. All paging state lives
 * in public fields of the fragment, read and written on the main thread by the listeners and the
 * API callbacks.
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

import app.model.BlockedUser;
import app.net.BlockedUsersCall;
import app.net.callback.ApiCallback;
import app.social.ui.BlockedAdapter;
import app.util.AppUtils;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocked-users list with its own paging. Scroll position drives page, and isLoading is true while a
 * requested page is still awaited.
 */
public class BlockListFragment extends Fragment {

    public BlockListViews views;



    @Override
    public void onDestroyView() {
        // Releases the drawables under the layout root before the view is torn down; views was set
        // in onCreateView.
        AppUtils.unbindDrawables(views. root);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initiate views from layout resource
        views = new BlockListViews(inflater.inflate(R.layout.blocklist_frg, container, false));
        // Created after the constructor has started the first load, which works because that reply
        // is handled on the main thread only after onCreateView returns.
        blockedUsers = new ArrayList<BlockedUser>();
        return views.root;
    }

    /**
     * Scroll snapshot refreshed on every onScrolled: the visible child count, the adapter item
     * count and the first visible position.
     */
    public int firstVisible, visibleCount, totalCount;
    public int page = 1;
    public int previousTotal = 0; // The total number of items in the dataset after the last load
    /**
     * Starts true, so nothing is requested until page 1 has put items in the adapter; the first
     * scroll after that records their count in previousTotal.
     */
    public boolean isLoading = true;
    public int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before load


    public class BlockListViews {

        public RelativeLayout progressLayout;
        public ProgressWheel bottomProgress;

        public CompatTextView titleText;

        public CompatImageView backButton;

        public final View root;

        public BlockListViews(View root) {
            this.root = root;


            backButton = root.findViewById(R.id.block_back);
            // These outer fields are set before the load below, because its callbacks use them
            // directly and not through views, which is assigned only after this constructor
            // returns.
            recyclerView = root.findViewById(R.id.block_Recycler);
            bottomProgress = root.findViewById(R.id.progress_wheel_bottom);
            progressLayout = root.findViewById(R.id.progress_lay);

            noDataText = root.findViewById(R.id.list_txtNoData);
            titleText = root.findViewById(R.id.title);
            refreshLayout = root.findViewById(R.id.list_refresh);

            titleText.setText(R.string.str_val_Blocked);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);

            page = 1;
            loadBlockedUsers(progressLayout, bottomProgress, page);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Every paging field goes back to its start value, with isLoading true and
                    // previousTotal 0, so scrolling waits for the new page 1. refreshing keeps the
                    // full-screen loader hidden behind the swipe spinner.
                    refreshLayout.setRefreshing(true);
                    refreshing = true;
                    page = 1;
                    blockedUsers.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    noDataText.setVisibility(View.GONE);
                    previousTotal = 0;
                    visibleThreshold = 1;
                    firstVisible = 0;
                    visibleCount = 0;
                    isLoading = true;
                    totalCount = 0;
                    loadBlockedUsers(progressLayout, bottomProgress, page);
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Reads the outer recyclerView field, which is the view this listener is
                    // attached to.
                    visibleCount = BlockListFragment.this.recyclerView.getChildCount();
                    totalCount = linearLayoutManager.getItemCount();
                    firstVisible = linearLayoutManager.findFirstVisibleItemPosition();

                    // A grown item count means the awaited page has arrived. An empty later page
                    // leaves the count unchanged, so isLoading stays true and no further pages are
                    // asked for.
                    if (isLoading) {
                        if (totalCount > previousTotal) {
                            isLoading = false;
                            previousTotal = totalCount;
                        }
                    }

                    // For example, with visibleThreshold 1, 20 items, 8 visible and the first
                    // visible at 11: 20 - 8 = 12 is at most 11 + 1 = 12, so page 2 is requested.
                    if (!isLoading && (totalCount - visibleCount)
                            <= (firstVisible + visibleThreshold)) {

                        page++;
                        // Cleared so that onLoading shows the full-screen progress layout for this
                        // page, in addition to the bottom wheel.
                        refreshing = false;
                        // Load more results here
                        bottomProgress.setVisibility(View.VISIBLE);
                        loadBlockedUsers(progressLayout, bottomProgress, page);
                        // Set right after queuing, so further scroll events wait until totalCount
                        // exceeds previousTotal.
                        // A failed request lifts the wait too.
                        isLoading = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leaves the screen by popping the fragment back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

        }
    }

    /**
     * True only during a pull-to-refresh; onLoading then leaves progressLayout hidden, because the
     * swipe spinner is showing.
     */
    public boolean refreshing = false;
    /**
     * Shared with BlockedAdapter, so users appended here appear after notifyDataSetChanged().
     */
    public ArrayList<BlockedUser> blockedUsers;

    /**
     * The page parameter is the page this request asked for. Comparing it with
     * BlockListFragment.this.page tells whether paging has moved on since the request was made.
     */
    public final void loadBlockedUsers(final RelativeLayout progressLayout, final ProgressWheel bottomProgress, final int page) {


        BlockedUsersCall blockedUsersCall = new BlockedUsersCall("" + page);

        blockedUsersCall.execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // A later page that a refresh overtook is dropped, not added to the new list.
                if (page > BlockListFragment.this.page) return;

                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonobj = new JSONObject(response);

                        ArrayList<BlockedUser> arrayList = parseUsers(jsonobj);
                        // An empty page 1 shows the no-data text and clears isLoading itself,
                        // since no growing item count will clear it in onScrolled.
                        if (arrayList.size() == 0 && page == 1) {
                            isLoading = false;
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                        }
                        // Page 1 replaces the list, which covers both the first load and a
                        // refresh.
                        if (page == 1) blockedUsers.clear();
                        for (int i = 0; i < arrayList.size(); i++)
                            blockedUsers.add(arrayList.get(i));

                        bottomProgress.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        refreshing = false;

                        // Page 1 builds a new adapter over blockedUsers. Later pages only notify
                        // that adapter, since a later page is asked for only after page 1 has put
                        // items on screen.
                        if (page == 1) {

                            adapter = new BlockedAdapter(getActivity(), blockedUsers, progressLayout);
                            recyclerView.setAdapter(adapter);
                        } else
                            adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            }

            @Override
            public void onError(Exception error) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
                // Hides the bottom wheel and the swipe spinner whatever page failed; ErrorListener
                // then sends onLoading(false), which hides progressLayout.
                bottomProgress.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                refreshing = false;
                // The failed page is asked for again on the next scroll to the end.
                if (page > 1 && page == BlockListFragment.this.page) {
                    // For example, a failed page 3 moves page back to 2, so the next page++ asks
                    // for 3 again; a failed page 1 changes nothing here.
                    BlockListFragment.this.page--;
                    isLoading = false;
                }
            }

            @Override
            public void onLoading(boolean loading) {
                if (loading) {
                    if (!refreshing)
                        progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public RecyclerView recyclerView;

    public CompatTextView noDataText;
    public SwipeRefreshLayout refreshLayout;

    public BlockedAdapter adapter;

    /**
     * Returns the users under result only when status reads true as text, ignoring case; any other
     * reply gives an empty list. A field missing from an entry becomes null, and a parse failure
     * returns the users read before it.
     */
    public final ArrayList<BlockedUser> parseUsers(JSONObject jsonobj) {
        ArrayList<BlockedUser> arrayList = new ArrayList();
        try {
            boolean status = false;
            if (jsonobj.has("status") && jsonobj.getString("status").equalsIgnoreCase("true")) {
                status = true;
            }
            if (status) {
                JSONArray jsonArray = jsonobj.getJSONArray("result");
                for (int jCnt = 0; jCnt < jsonArray.length(); jCnt++) {
                    JSONObject jobj = jsonArray.getJSONObject(jCnt);
                    BlockedUser blockedUser = new BlockedUser();
                    blockedUser.userId = jobj.has("id") ? jobj.getString("id") : null;

                    blockedUser.name = jobj.has("name") ? jobj.getString("name") : null;
                    blockedUser.profilePic = jobj.has("profile_pic") ? jobj.getString("profile_pic") : null;
                    arrayList.add(blockedUser);
                }
            }
            return arrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
}
