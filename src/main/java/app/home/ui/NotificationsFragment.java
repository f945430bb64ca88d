/*
 * Shows the user's notifications as a paged list. onCreateView builds a ListHolder, whose
 * constructor binds the views, creates items and a NotificationAdapter over it, loads page 1 and
 * registers the refresh and scroll listeners. The fragment's fields hold the shared paging state:
 * page, scrollInitial and previousTotalItemCount decide when the scroll listener may ask loadPage
 * for the next page, and refreshing tells loadPage's onLoading that a swipe is running. loadPage
 * only appends, so a refresh must clear items and reset the paging fields before it reloads.
 */
package app.home.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.NotificationItem;
import app.net.NotificationsRequest;
import app.net.callback.ApiCallback;
import app.profile.FollowRequestFragment;
import app.profile.GroupsFragment;
import app.profile.ProfileFragment;
import app.social.ui.NotificationAdapter;
import app.types.CastType;
import app.types.ItemCheckCallback;
import app.types.ItemType;
import app.util.AppUtils;
import app.wallet.SettingsFragment;
import app.wallet.WithdrawRequestFragment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged notification list. The first page loads as soon as the view is built, pull-to-refresh
 * resets all paging state, and tapping a row opens a screen chosen by the notification's type.
 */
public class NotificationsFragment extends Fragment {

    /**
     * Created in the ListHolder constructor and handed to the adapter as the same instance, so it
     * is null until onCreateView runs and is cleared in place rather than reassigned.
     */
    public ArrayList<NotificationItem> items;
    /**
     * Recreated on every onCreateView, and items and the adapter are replaced along with it.
     */
    public ListHolder listHolder;
    /**
     * Snapshots written by the scroll listener on every scroll event: how many child views are
     * shown, the adapter's item count and the first visible position.
     */
    public int totalItemCount, visibleItemCount, firstVisibleItem;
    /**
     * The item count recorded when paging last unlocked. It is 0 until the first page arrives.
     */
    public int previousTotalItemCount = 0;
    /**
     * True means paging is locked. The scroll listener clears it once the item count grows past
     * previousTotalItemCount.
     */
    public boolean scrollInitial = true;
    /**
     * Scroll paging state. onRefresh puts every one of these back to its initial value.
     */
    public int visibleThreshold = 1;
    /**
     * The last page requested, starting at 1. Each trigger at the end of the list raises it by one
     * before calling loadPage.
     */
    public int page = 1;
    /**
     * True while a swipe refresh is running. It keeps the full-screen progress layout hidden so
     * only the swipe spinner shows.
     */
    public boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Building the holder also creates the list and adapter and starts loading page 1.
        listHolder = new ListHolder(inflater.inflate(R.layout.activities_fragment, container, false));
        return listHolder.view;
    }

    /**
     * Only defers to Fragment; all setup happens in onCreateView through ListHolder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends pageCount as a decimal string and appends the parsed results to items. Callers wanting
     * a fresh list must clear items first, as onRefresh does.
     */
    public final void loadPage(final int pageCount) {
        // Example: page 3 is sent as the string "3".
        new NotificationsRequest("" + pageCount)
                .execute(new ApiCallback() {
                    @Override
                    public void onLoading(boolean loading) {
                        // This checks the page field, not pageCount. Only the first page drives
                        // the full-screen layout; later pages use the bottom wheel shown by the
                        // scroll listener.
                        if (page == 1) {
                            if (loading) {
                                if (!refreshing)
                                    listHolder.progressLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Hidden at the end of every page-1 load, whether or not it was
                                // shown at the start.
                                listHolder.progressLayout.setVisibility(View.GONE);

                            }
                        }
                        // Every load's end, failed ones included, hides the swipe spinner and the
                        // bottom wheel and ends the refresh.
                        if (!loading) {
                            listHolder.progressWheel.setVisibility(View.GONE);
                            listHolder.refreshLayout.setRefreshing(false);
                            refreshing = false;
                        }
                        // No-data text stays hidden while loading, when items is null or when
                        // anything is listed.
                        if (listHolder.noDataText != null)
                            listHolder.noDataText.setVisibility(loading || items == null || !items.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Errors only show a toast. items and the adapter are left unchanged.
                        AppUtils.showToast(R.string.str_toast_please_try_again);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // A null or empty body leaves the list unchanged.
                        if (result != null && !result.equals(""))
                            try {
                                // A body that is not a JSON object throws here and is only logged
                                // by the outer catch, so the visibility and spinner updates below
                                // are skipped.
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing "status" or any value other than "true" (any case)
                                // adds nothing, but the visibility updates below still run.
                                boolean status = jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true");
                                if (status) {
                                    // A true status without a result array throws here. The outer
                                    // catch logs it, and nothing is appended.
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                                    // Collected apart from items so that items changes in a single
                                    // addAll.
                                    ArrayList<NotificationItem> parsed = new ArrayList<>();
                                    // A bad entry stops parsing there. Entries already parsed
                                    // before it are still appended.
                                    try {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            parsed.add(NotificationItem.fromJson(jsonArray.getJSONObject(i)));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Appends to what is already listed. Example: 10 items from
                                    // page 1 plus 10 from page 2 makes 20, and that larger count
                                    // is what lets the scroll listener unlock paging again.
                                    items.addAll(parsed);
                                }
                                // Runs whether or not status was true, so a failed status on an
                                // empty list shows the no-data text.
                                if (items.size() == 0) {
                                    // Shown whenever the list is still empty after a reply,
                                    // including a page 1 that returned no entries.
                                    listHolder.noDataText.setVisibility(View.VISIBLE);
                                } else {
                                    listHolder.noDataText.setVisibility(View.GONE);
                                }
                                // A full redraw, because the appended range is not reported to the
                                // adapter.
                                listHolder.adapter.notifyDataSetChanged();
                                // Repeats the end-of-load resets from onLoading, so the spinners
                                // stop here whichever of the two runs last.
                                listHolder.progressWheel.setVisibility(View.GONE);
                                listHolder.refreshLayout.setRefreshing(false);
                                // Cleared here so the next page-1 load shows the full-screen
                                // progress again.
                                refreshing = false;
                            } catch (Exception e) {
                                // Catches bad JSON and a true status with no result array. It only
                                // logs, leaving the spinners as onLoading set them.
                                e.printStackTrace();
                            }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ListHost) {
            ListHost host = (ListHost) context;
        }
    }

    /**
     * Binds the views and wires the adapter, refresh and scroll paging. Its constructor also
     * starts the first network load.
     */
    public class ListHolder {


        /**
         * The root view inflated in onCreateView, which onCreateView also returns.
         */
        public final View view;
        public final TextView noDataText;
        public final RecyclerView recyclerView;
        public RelativeLayout progressLayout;
        public SwipeRefreshLayout refreshLayout;
        public NotificationAdapter adapter;
        public ProgressWheel progressWheel;
        public LinearLayoutManager layoutManager;

        /**
         * Lets the anonymous listeners inside name the enclosing fragment explicitly, although
         * they also reach its fields directly.
         */
        final NotificationsFragment getOuter() {
            return NotificationsFragment.this;
        }

        /**
         * Must run from onCreateView or later, because it calls getActivity for the layout manager
         * and adapter and starts a network load.
         */
        public ListHolder(View view) {
            this.view = view;
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_refresh);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            noDataText = (TextView) view.findViewById(R.id.txtNoData);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_lay);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel_bottom);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // Starts at the top, including every time the holder is rebuilt.
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);
            // Must exist before the adapter is built, since the adapter is given this instance.
            items = new ArrayList<>();
            // The callback maps a tapped row to a destination. Its switch works on the ordinal of
            // the row's type, so reordering the ItemType constants changes which screen each case
            // opens.
            adapter = new NotificationAdapter(getActivity(), items, new ItemCheckCallback() {
                @Override
                public void onItemClick(Object item, int position, Object... others) {
                    // The adapter is expected to pass NotificationItem. Any other type throws
                    // ClassCastException.
                    NotificationItem notificationItem = (NotificationItem) item;
                    // Used by every case that swaps the main fragment. A null type is treated as
                    // ItemType.unknown, so the switch does not throw on it.
                    FragmentManager fragmentManager = getFragmentManager();
                    // cases are ItemType ordinals
                    switch ((notificationItem.type == null ? ItemType.unknown : notificationItem.type).ordinal()) {
                        // Opens the follow-request list without using any of the notification's
                        // fields.
                        case 1:
                            HomeActivity.replaceMainFragment(fragmentManager, new FollowRequestFragment());
                            break;
                        case 2:
                            // Opens the sender's profile in "other" mode, passing senderId,
                            // authorName and two empty strings.
                            HomeActivity.replaceMainFragment(fragmentManager, ProfileFragment.newInstance("other", notificationItem.senderId, notificationItem.authorName, "", ""));
                            break;
                        // Same target as case 2.
                        case 3:
                            HomeActivity.replaceMainFragment(fragmentManager, ProfileFragment.newInstance("other", notificationItem.senderId, notificationItem.authorName, "", ""));
                            break;
                        case 4:
                            // Opens the group whose id is the notification's object id; the false
                            // and null arguments are passed as they stand.
                            HomeActivity.replaceMainFragment(fragmentManager, GroupsFragment.newInstance(notificationItem.getObjectId(), false,null));
                            break;
                        // Starts playback of the broadcast named by the object id, with the sender
                        // as author and a viewer count of "0". This case opens an activity instead
                        // of swapping a fragment.
                        case 5:
                            // A null presenterType falls back to CastType.singleVideo.
                            startActivity(App.createPlaybackIntent(getActivity(), notificationItem.getObjectId(), notificationItem.senderId, notificationItem.authorName, String.valueOf(0), notificationItem.presenterType == null ? CastType.singleVideo : notificationItem.presenterType), null);
                            break;
                        case 6:
                            // Opens a new withdraw-request screen in the main area.
                            HomeActivity.replaceMainFragment(fragmentManager,WithdrawRequestFragment.newInstance());
                            break;
                        case 7:
                            HomeActivity.replaceMainFragment(fragmentManager,SettingsFragment.newInstance());
                            break;
                        // Same target as case 7.
                        case 8:
                            HomeActivity.replaceMainFragment(fragmentManager,SettingsFragment.newInstance());
                            break;
                        // Any ordinal outside 1 to 8 leaves the current screen as it is.
                        default:
                            break;
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            // Started only after the adapter is attached, so results have somewhere to appear.
            loadPage(page);
            // A swipe restarts the list from page 1 and sets every paging field back to its
            // starting value.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // refreshing is set before loadPage so the page-1 onLoading skips the
                    // full-screen layout.
                    refreshLayout.setRefreshing(true);
                    getOuter().refreshing = true;
                    // Hidden up front so the empty-state text does not flash while items is being
                    // cleared.
                    noDataText.setVisibility(View.GONE);
                    // Cleared in place because the adapter holds this same list.
                    items.clear();
                    // Tells the adapter that the rows are gone before the reply arrives, so no
                    // stale rows stay on screen.
                    adapter.notifyDataSetChanged();
                    // Resetting page here is what makes onLoading treat the reload as a first
                    // page.
                    page = 1;
                    previousTotalItemCount = 0;
                    visibleThreshold = 1;
                    firstVisibleItem = 0;
                    visibleItemCount = 0;
                    scrollInitial = true;
                    totalItemCount = 0;
                    loadPage(page);
                }
            });
            // Runs on every scroll step. It updates the snapshot fields and decides whether to
            // fetch the next page.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    getOuter().visibleItemCount = ListHolder.this.recyclerView.getChildCount();
                    getOuter().totalItemCount = layoutManager.getItemCount();
                    // This returns RecyclerView.NO_POSITION (-1) when no row is shown.
                    getOuter().firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Paging stays locked after start and after each request, and unlocks once
                    // the item count passes the recorded one (a page has arrived).
                    if (scrollInitial && totalItemCount > previousTotalItemCount) {
                        // Example: the count starts at 0. Page 1 adds 10 items, so the next scroll
                        // sees 10 > 0, unlocks paging and records 10.
                        scrollInitial = false;
                        previousTotalItemCount = totalItemCount;
                    }

                    // Skipped while locked, so scrolling before the previous page has grown the
                    // list sends no request.
                    if (!getOuter().scrollInitial) {

                        // Near the end only: 20 items, 5 shown from position 14, threshold 1 reads 15 <= 15.
                        if ((getOuter().totalItemCount - getOuter().visibleItemCount) <= (getOuter().firstVisibleItem + getOuter().visibleThreshold)) {
                            // End has been reached
                            getOuter().page++;
                            // A scroll-triggered load is not a swipe, so refreshing is cleared.
                            // page is now above 1, so onLoading leaves the full-screen layout
                            // alone and this bottom wheel shows instead.
                            refreshing = false;
                            progressWheel.setVisibility(View.VISIBLE);
                            // Relocks paging so one unlock issues at most one request.
                            scrollInitial = true;
                            // If this page adds no items, the count never passes
                            // previousTotalItemCount, so paging stays locked until a refresh.
                            loadPage(page);

                        }
                    }
                }

                // Paging decisions are made only in onScrolled.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }
            });

        }
    }


    /**
     * Has no members. onAttach only checks whether the context implements it.
     */
    public interface ListHost {

    }
}
