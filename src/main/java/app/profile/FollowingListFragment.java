/*
 * Pages through the contacts that FollowingListRequest returns, either for the signed-in user
 * ("own") or for userId and userName ("other"). onCreateView builds FollowingListHolder, which
 * binds the views, fires the page 1 request and attaches pull-to-refresh and a hand-written scroll
 * pager. loadFollowing sends each request, and its callback merges the parsed page into users and
 * the adapter. page, isLoading, previousTotal and isRefreshing are shared by the scroll listener,
 * the refresh listener and the request callbacks. profileType must be set before onCreateView,
 * because the holder reads it at once.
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

import app.model.Contact;
import app.net.FollowingListRequest;
import app.net.callback.ApiCallback;
import app.social.ui.FollowListAdapter;
import app.util.AppUtils;

/**
 * Lists contacts from FollowingListRequest one page at a time, with pull-to-refresh reloading page
 * 1 and scrolling near the end loading the next page.
 */
public class FollowingListFragment extends Fragment {
    
    /**
     * Built once per view in onCreateView, and onDestroyView unbinds the drawables under its root.
     */
    public FollowingListHolder holder;
    /**
     * Assigned only after the holder has started page 1. Each page 1 adapter receives it by
     * reference, so it is cleared and appended to in place.
     */
    public ArrayList<Contact> users;
    public CompatTextView noDataText;
    public RecyclerView recycler;
    /**
     * Null until a page 1 reply succeeds, since only that path creates it, which is why the
     * refresh listener checks it for null.
     */
    public FollowListAdapter adapter;
    /**
     * previousTotal is the adapter item count recorded after the last page arrived. The scroll
     * listener treats a larger count as proof that the pending page has landed.
     */
    public int page = 1, previousTotal = 0;
    /**
     * Starts true so that scroll events before page 1 arrives cannot request page 2.
     */
    public boolean isLoading = true;
    /**
     * Number of items that may remain below the visible window before the next page is requested.
     */
    public int visibleThreshold = 1;
    /**
     * The scroll listener writes these on each scroll and a refresh zeroes them. They hold only
     * the last measured layout.
     */
    public int firstVisibleItem, visibleItemCount, totalItemCount;
    public SwipeRefreshLayout refreshLayout;
    /**
     * True from a pull until a reply or an error arrives, and while it is true onLoading keeps the
     * full-screen loader hidden.
     */
    public boolean isRefreshing = false;
    /**
     * Read on every load by the holder, the refresh listener and the scroll listener, and only
     * "own" and "other" start a request.
     */
    public String profileType;
    public String userId;
    public String userName;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder=new FollowingListHolder(inflater.inflate(R.layout.blocklist_frg,container,false));
        // The holder constructor has already started the page 1 request, and its result touches
        // users only inside the request callback.
        users=new ArrayList<Contact>();
        return holder.root;
    }
    
    @Override
    public void onDestroyView() {
        AppUtils.unbindDrawables(holder.root);
        super.onDestroyView();
    }
    
    /**
     * Binds the views and also fills the outer recycler, noDataText and refreshLayout fields, so
     * those are null until this constructor has run.
     */
    public class FollowingListHolder{
        public final View root;
        public CompatImageView backButton;
        public CompatTextView titleText;
        public ProgressWheel progressWheel;
        public RelativeLayout progressLayout;
        
        public FollowingListHolder(View root) {
            this.root = root;
            backButton = root.findViewById(R.id.block_back);
            recycler = root.findViewById(R.id.block_Recycler);
            progressWheel = root.findViewById(R.id.progress_wheel_bottom);
            progressLayout = root.findViewById(R.id.progress_lay);
            noDataText = root.findViewById(R.id.list_txtNoData);
            refreshLayout = root.findViewById(R.id.list_refresh);
            titleText = root.findViewById(R.id.title);
            titleText.setText(R.string.str_val_following);
            // The scroll listener reads positions from this same manager, so it has to stay a
            // LinearLayoutManager.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            // Fixed size tells the RecyclerView that adapter changes do not alter its own size, so
            // it skips relayouting itself on each notify.
            recycler.setHasFixedSize(true);
            recycler.scrollToPosition(0);
            // With nested scrolling off, the list does not pass its scrolls on to a scrolling
            // parent.
            recycler.setNestedScrollingEnabled(false);
            // page returns to 1 each time the view is built, so a recreated view starts again from
            // the first page.
            page = 1;
            try {
            	// An "own" profile loads with an empty id and name, and "other" passes userId and
            	// userName. Any other value loads nothing, and a null profileType throws, which is
            	// caught and logged here.
            	if(profileType.equalsIgnoreCase("own")){
            		loadFollowing("", "",progressLayout, progressWheel, page);	
            	} else if(profileType.equalsIgnoreCase("other")){
            		loadFollowing(userId, userName,progressLayout, progressWheel, page);
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Every paging field goes back to its start value so the scroll listener
                    // treats the coming page 1 as a fresh first load.
                    refreshLayout.setRefreshing(true);
                    // Set before the request, so that its onLoading keeps the full-screen loader
                    // hidden behind the refresh spinner.
                    isRefreshing = true;
                    page = 1;
                    // The rows disappear at once, before the new page 1 arrives, and the adapter
                    // is told if it already exists.
                    users.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    noDataText.setVisibility(View.GONE);
                    previousTotal = 0;
                    visibleThreshold = 1;
                    firstVisibleItem = 0;
                    visibleItemCount = 0;
                    // With isLoading true and previousTotal at 0, the first page that adds any row
                    // reopens paging.
                    isLoading = true;
                    totalItemCount = 0;
                    try {
                    	if(profileType.equalsIgnoreCase("own")){
                    		loadFollowing("", "",progressLayout, progressWheel, page);	
                    	} else if(profileType.equalsIgnoreCase("other")){
                    		loadFollowing(userId, userName,progressLayout, progressWheel, page);
                    	}
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            });
            // onScrolled also runs with dx and dy at 0 after a layout change, so an arriving page
            // can release isLoading without the user scrolling.
            recycler .addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // For example, with 20 items, 8 visible and the first visible at index 11, 20
                    // - 8 = 12 <= 11 + 1, so page 2 is requested.
                    visibleItemCount = recycler.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    
                    // After a request, another is blocked until the item count grows past
                    // previousTotal. A page that adds no items therefore stops further loading.
                    // A failed request unblocks it too.
                    if (isLoading) {
                        if (totalItemCount > previousTotal) {
                            isLoading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        // page is raised before the request, so it always names the newest page
                        // asked for, and onSuccess and onError compare against it.
                        page++;
                        // A scroll load is not a refresh, so onLoading may show the full-screen
                        // loader for it as well as the bottom wheel.
                        isRefreshing = false;
                        // Hidden again by the reply or by the error callback of this request.
                        progressWheel.setVisibility(View.VISIBLE);
                        if(profileType.equalsIgnoreCase("own")){
                        	loadFollowing("", "",progressLayout, progressWheel, page);	
                        } else if(profileType.equalsIgnoreCase("other")){
                        	loadFollowing(userId, userName,progressLayout, progressWheel, page);
                        }
                        // Set after the request so the scroll events that follow do not request
                        // the same page again.
                        isLoading = true;
                    }
                }
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
    }
    
    /**
     * The page number is sent as a string. Page 1 replaces the list and builds a new adapter,
     * while later pages append to users and notify the existing adapter.
     */
    public final void loadFollowing(String id, String name, final RelativeLayout loader,
                                  final ProgressWheel progressWheel, final int page) {
        // Each call creates its own request, so a refresh and a scroll load may be in flight
        // together, and the page captured here tells their replies apart.
        FollowingListRequest request = new FollowingListRequest(id, name, "" + page);
        request.execute(new ApiCallback() {
            
            @Override
            public void onSuccess(String json) {
                // A later page that a refresh overtook is dropped, not added to the new list.
                if (page > FollowingListFragment.this.page) return;
                // Any reply that gets past the page check ends a refresh as far as onLoading is
                // concerned, even one that turns out to be empty.
                isRefreshing = false;
                // A null or empty response leaves the list, the progress wheel and the refresh
                // spinner unchanged.
                if (json != null && !json.equals("")) {
                    // A reply that is not a JSON object throws here and is logged, and nothing
                    // else changes.
                    try {
                        JSONObject data = new JSONObject(json);
                        final ArrayList<Contact> beans = parseUsers(data);
                        // The no-data text appears only when the first page is empty. An empty
                        // later page keeps the rows already shown.
                        if (beans.size() == 0 && page == 1) {
                            // An empty first page also clears isLoading, so the pager is not left
                            // waiting for a row count that cannot grow past previousTotal.
                            isLoading = false;
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                        }
                        // The initial load reaches here without an earlier clear, so page 1 clears
                        // users itself. After a refresh the list is already empty.
                        if (page == 1) {
                            users.clear();
                        }
                        for (int i = 0; i < beans.size(); i++) {
                            users.add(beans.get(i));
                        }
                        progressWheel.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // Later pages expect the adapter built here, so a later page arriving
                        // before a successful page 1 throws, and that is caught below.
                        if (page == 1) {
                            // The adapter wraps users itself, so rows that later pages append
                            // appear on notifyDataSetChanged without a new adapter.
                            adapter = new FollowListAdapter(getActivity(), users, "Followings", noDataText, getFragmentManager());
                            recycler.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        
                    }
                }
            }
            
            @Override
                public void onLoading(boolean isLoading) {
                    // During a swipe refresh the overlay stays hidden because the refresh spinner
                    // already shows progress.
                    if (isLoading) {
                        if (!isRefreshing) {
                            loader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loader.setVisibility(View.GONE);
                    }
                }
            
            @Override
            public void onError(Exception ex) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
                // Both progress indicators are stopped so that a failed load does not leave them
                // showing.
                progressWheel.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                isRefreshing = false;
                // The failed page is asked for again on the next scroll to the end.
                if (page > 1 && page == FollowingListFragment.this.page) {
                    // Example: a scroll asks for page 3 and it fails, so page goes back to 2 and
                    // isLoading is cleared, and the next scroll to the end asks for 3 again. The
                    // failure of an older page that has already been overtaken leaves page alone.
                    FollowingListFragment.this.page--;
                    isLoading = false;
                }
            }
        });
        
    }
    
    /**
     * Returns an empty list when status is missing or not "true". A parse error partway through
     * keeps the entries read so far. A missing key gives a null field, profile_pic goes into phone
     * and user_follow_status into photoUrl.
     */
    public final ArrayList<Contact> parseUsers(JSONObject data) {
        
        boolean status = false;
        final ArrayList<Contact> userBeans = new ArrayList<Contact>();
        
        try {
            if (data.has("status")) {
                // getString coerces a JSON boolean or a string, so true and "true" both match, in
                // any letter case.
                status = data.getString("status").equalsIgnoreCase("true") ? true : false;
            }
            if (status) {
                // A true status without a result array throws here and returns the empty list.
                JSONArray items = data.getJSONArray("result");
                for (int i = 0; i < items.length(); i++) {
                    Contact userBean = new Contact();
                    JSONObject userObj = items.getJSONObject(i);
                    
                    if (userObj.has("user_id")) {
                        userBean.id = userObj.getString("user_id");
                    } else {
                        userBean.id = null;
                    }
                    if (userObj.has("name")) {
                        userBean.name = userObj.getString("name");
                    } else {
                        userBean.name = null;
                    }
                    if (userObj.has("profile_pic")) {
                        userBean.phone = userObj.getString("profile_pic");
                    } else {
                        userBean.phone = null;
                    }
                    if (userObj.has("follower_status")) {
                        String followStatus = userObj.getString("follower_status");
                        
                    }
                    if (userObj.has("is_private")) {
                        String isPrivate = userObj.getString("is_private");
                    }
                    if (userObj.has("user_follow_status")) {
                        userBean.photoUrl = userObj.getString("user_follow_status");
                    } else {
                        userBean.photoUrl = null;
                    }
                    // favorite is always false for rows parsed here.
                    userBean.favorite = false;
                    userBeans.add(userBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userBeans;
    }
}
