/*
 * Shows a scrolling list of broadcasts under two tabs, recent and most watched, fetched page by
 * page through two different requests. HomeHolder binds the layout's views, builds the list
 * adapter and wires tab clicks, pull-to-refresh and endless scrolling; each of these picks
 * loadRecent or loadWatched from the shared currentTab string. Both loaders feed pages into
 * holder.adapter and drive the same three indicators: a full-screen loading layout, a bottom
 * progress wheel and a no-data text. The holder must exist before any loader runs, because every
 * request callback reads the holder field.
 */
package app.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Broadcast;
import app.net.MostWatchedRequest;
import app.net.SearchRequest;
import app.net.callback.ApiCallback;
import app.profile.SearchFragment;
import app.social.ui.FeedAdapter;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Assigned in onCreateView before the first request; request callbacks and click listeners
     * reach the views through it, so it has to be set before any reply arrives.
     */
    public HomeHolder holder;
    /**
     * Created in onCreate, which the fragment lifecycle runs before onCreateView, so the list
     * exists when HomeHolder passes it to the FeedAdapter; tab switches clear it.
     */
    public ArrayList<Broadcast> items;
    /**
     * Selected tab, always compared case-insensitively against the recent and watched string
     * resources. It starts as recent to match the loadRecent call in onCreateView, and it decides
     * which loader scrolling and refreshing call and whether a reply is kept.
     */
    public String currentTab = AppUtils.getString(R.string.str_val_recent);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The holder is assigned before loadRecent starts, because the request's callbacks read
        // this field.
        holder = new HomeHolder(inflater.inflate(R.layout.home_fragment, container, false));
        // The first load is the recent tab, the default in currentTab, for the scroll listener's
        // current page.
        loadRecent(holder.scrollListener.currentPage);
        return holder.view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<Broadcast>();
    }

    /**
     * Requests one page of most-watched broadcasts; pageCount is sent as a string and also decides
     * which indicator shows and whether the page is treated as the first one.
     */
    public final void loadWatched(final int pageCount) {
        new MostWatchedRequest(String.valueOf(pageCount), "")
                .execute(new ApiCallback() {
                    @Override
                    public void onLoading(boolean loading) {
                        // Full-screen loading appears only for page 1 and not during a
                        // pull-to-refresh, which has its own spinner. For example, pageCount 1
                        // without a refresh shows the loading layout, while pageCount 3 shows the
                        // bottom wheel from the next line instead.
                        holder.setLoadingVisible(!holder.refreshLayout.isRefreshing() && loading && pageCount == 1);
                        holder.setProgressVisible(loading && pageCount > 1);
                        // When loading ends, the refresh spinner is stopped whatever the outcome,
                        // and the no-data text below shows if the adapter still holds no items.
                        if (!loading) {
                            holder.refreshLayout.setRefreshing(false);
                            System.gc();
                        }
                        holder.setNoDataVisible(!loading && holder.adapter.getItemCount() <= 0);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed request only shows a toast asking the user to try again; the
                        // list is not touched.
                        AppUtils.showToast(R.string.str_toast_please_try_again);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Null or empty bodies are ignored. A reply counts only if its status
                        // field is the string true in any case, such as "TRUE"; a missing status
                        // counts as a failure.
                        if (result != null && !result.equals(""))
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                boolean status = jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true");
                                // A late reply after a switch to the recent tab is dropped.
                                if (status && currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_watched))) {
                                    ArrayList<Broadcast> items = Broadcast.fromJsonArray(jsonObject.getJSONArray("result"));
                                    // The second argument is true only for page 1, so the adapter
                                    // is told whether this is a fresh first page or a later one.
                                    holder.adapter.addItems(items, pageCount == 1);
                                }
                                // Unlike loadRecent, this reply also hides the bottom wheel and
                                // stops refreshing here, even when the status check failed.
                                holder.progressWheel.setVisibility(View.GONE);
                                holder.refreshLayout.setRefreshing(false);
                            } catch (JSONException e) {
                                // Malformed JSON is only logged; nothing is shown to the user.
                                e.printStackTrace();
                            }
                    }
                });
    }

    /**
     * Fetches one page through a broadcast-type SearchRequest whose first two arguments are empty;
     * its callbacks follow the same steps as loadWatched, but keep a reply only while the recent
     * tab is selected.
     */
    public final void loadRecent(final int pageCount) {
        new SearchRequest("", "", SearchRequest.SearchType.broadcast, String.valueOf(pageCount))
                .execute(new ApiCallback() {
                    @Override
                    public void onLoading(boolean loading) {
                        holder.setLoadingVisible(!holder.refreshLayout.isRefreshing() && loading && pageCount == 1);
                        holder.setProgressVisible(loading && pageCount > 1);
                        if (!loading) {
                            holder.refreshLayout.setRefreshing(false);
                            System.gc();
                        }
                        holder.setNoDataVisible(!loading && holder.adapter.getItemCount() <= 0);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppUtils.showToast(R.string.str_toast_please_try_again);
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (result != null && !result.equals(""))
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                boolean status = jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("true");
                                // A late reply after a switch to the watched tab is dropped.
                                if (status && currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_recent))) {
                                    ArrayList<Broadcast> items = Broadcast.fromJsonArray(jsonObject.getJSONArray("result"));
                                    holder.adapter.addItems(items, pageCount == 1);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                });
    }


    /**
     * Looks up the views of home_fragment, builds the adapter over items and installs all
     * listeners. As an inner class it reads and writes the fragment's items, currentTab and holder
     * fields directly.
     */
    public class HomeHolder {

        public final View view;
        public final SwipeRefreshLayout refreshLayout;
        public final RecyclerView recyclerView;
        public final LinearLayout recentCountLayout, watchedCountLayout;
        public final CompatTextView recentText, watchedText;
        public final CompatTextView noDataText;
        public final EndlessScrollListener scrollListener;
        public RelativeLayout progressLayout;
        public FeedAdapter adapter;
        public ProgressWheel progressWheel;
        public LinearLayoutManager layoutManager;
        public ImageView searchButton;

        /**
         * Gives the listeners below the enclosing fragment, for resource lookups.
         */
        final HomeFragment getOuter() {
            return HomeFragment.this;
        }

        public HomeHolder(View view) {
            this.view = view;
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_refresh);
            recyclerView = (RecyclerView) view.findViewById(R.id.feedRecycler);
            recentCountLayout = (LinearLayout) view.findViewById(R.id.layoutRecentCount);
            watchedCountLayout = (LinearLayout) view.findViewById(R.id.layoutWatchedCount);
            recentText = (CompatTextView) view.findViewById(R.id.recent_txt);
            watchedText = (CompatTextView) view.findViewById(R.id.watched_txt);
            TextView recentCount = (TextView) view.findViewById(R.id.txtRecentCount);
            TextView watchedCount = (TextView) view.findViewById(R.id.txtWatchedCount);
            noDataText = (CompatTextView) view.findViewById(R.id.txtNoData);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_lay);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progress_wheel_bottom);
            searchButton = (ImageView) view.findViewById(R.id.livefeed_search);
            adapter = new FeedAdapter(items, getActivity(), false,noDataText);
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.scrollToPosition(0);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchFragment searchFragment = new SearchFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), searchFragment, R.id.subMenuContainer);
                }
            });
            // Starts with the no-data text shown and both progress indicators hidden until a
            // request reports that it is loading.
            setNoDataVisible(true);
            setProgressVisible(false);
            setLoadingVisible(false);
            // Called by the listener when more pages are needed. The page to load is read from its
            // currentPage field rather than the page argument, and the loader is chosen by
            // currentTab, so nothing loads if currentTab matches neither tab.
            scrollListener = new EndlessScrollListener(1) {
                @Override
                public void onLoadMore(int page) {
                    if (currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_recent))) {
                        loadRecent(scrollListener.currentPage);
                    }else if (currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_watched))) {
                        loadWatched(scrollListener.currentPage);
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refreshing is set before the load so onLoading sees it and keeps the
                    // full-screen loading layout hidden. The listener is reset first, and the load
                    // then uses whatever page it reports afterwards.
                    refreshLayout.setRefreshing(true);
                    scrollListener.reset();
                    if (currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_recent))) {
                        loadRecent(scrollListener.currentPage);
                    }else if (currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_watched))) {
                        loadWatched(scrollListener.currentPage);
                    }
                }
            });

            recentCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already selected does nothing. Otherwise the tab
                    // colours swap, the scroll state and list are cleared, and currentTab is
                    // switched before the load, because each loader's onSuccess drops a reply
                    // whose tab no longer matches currentTab.
                    if(!currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_recent))) {
                        recentText.setTextColor(getOuter().getResources().getColor(R.color.colorPrimaryInvert));
                        watchedText.setTextColor(getOuter().getResources().getColor(R.color.txtgray));
                        scrollListener.reset();
                        items.clear();
                        holder.adapter.notifyDataSetChanged();
                        currentTab = AppUtils.getString(R.string.str_val_recent);
                        loadRecent(scrollListener.currentPage);
                    }
                }
            });

            watchedCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same steps as the recent tab handler, with the colours swapped and the
                    // watched loader.
                    if(!currentTab.equalsIgnoreCase(AppUtils.getString(R.string.str_val_watched))) {
                        recentText.setTextColor(getOuter().getResources().getColor(R.color.txtgray));
                        watchedText.setTextColor(getOuter().getResources().getColor(R.color.colorPrimaryInvert));
                        scrollListener.reset();
                        items.clear();
                        holder.adapter.notifyDataSetChanged();
                        currentTab = AppUtils.getString(R.string.str_val_watched);
                        loadWatched(scrollListener.currentPage);
                    }
                }
            });
        }

        public void setProgressVisible(boolean progressVisible) {
            progressWheel.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        }

        public void setNoDataVisible(boolean noDataVisible) {
            // The view is checked for null before use, so a layout without txtNoData only skips
            // this indicator.
            if (noDataText != null)
                noDataText.setVisibility(noDataVisible ? View.VISIBLE : View.GONE);
        }

        public void setLoadingVisible(boolean loadingVisible) {
            progressLayout.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
        }

    }

}
