/*
 * Shows a people screen with a header pager of users from a "Latest" request and, below it, a
 * vertical list of "Trending" users loaded page by page. ViewHolder finds the views, sizes the
 * pager from the screen width, creates the shared followers and users lists with their adapters,
 * and wires the scroll, page and refresh listeners. loadFollowers and loadTrending send
 * UserListRequest calls and parse the JSON replies through parseFollowers and parseUsers. They
 * refill those same lists in place and notify or rebuild the adapters. onCreateView must build the
 * ViewHolder before either load starts, because every callback reads viewHolder.
 */
package app.home.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.profile.ProfileFragment;
import app.profile.SearchFragment;
import app.model.Advertisement;
import app.model.MediaInfo;
import app.net.UserListRequest;
import app.net.callback.ApiCallback;
import app.social.ui.ProfilePagerAdapter;
import app.social.ui.SearchPeopleAdapter;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import common.util.DebugLog;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenleto.liveplus.ui.SwipeRefLayout;
import com.hisham.jazzyviewpagerlib.JazzyViewPager;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFragment extends Fragment {

    /**
     * Assigned in onCreateView; the request callbacks in loadFollowers and loadTrending
     * dereference it, so neither load may start before that.
     */
    public ViewHolder viewHolder;

    public interface PeopleCallback {

    }


    /**
     * Inner, not static, so it can call loadTrending, getActivity and getFragmentManager and
     * assign the fragment's followers and users lists.
     */
    public class ViewHolder implements View.OnClickListener {
		public final View root;
		public final SwipeRefLayout refreshLayout;
		/**
		 * Drives paging of the trending list; the page it hands over decides whether loadTrending
		 * replaces or appends.
		 */
		public final EndlessScrollListener scrollListener;

		public RecyclerView recyclerView;

		public CompatImageView peopleIcon,searchIcon;
		public JazzyViewPager viewPager;
		public ProfilePagerAdapter pagerAdapter;
		public CircleIndicator indicator;
		public View progressBar;
		public View loadMoreView;
		public CompatTextView noDataText;
		public CompatTextView followerCountText;
		public RelativeLayout pagerLayout;
		public SearchPeopleAdapter listAdapter;
		public LinearLayoutManager layoutManager;

		@SuppressLint("ClickableViewAccessibility")
        public ViewHolder(View partView) {
			scrollListener = new EndlessScrollListener() {
				@Override
				public void onLoadMore(int page) {
					// Any page after the starting one is appended to users by loadTrending rather
					// than replacing it.
					loadTrending(page);
				}
			};

			// loadTrending treats this page as the first one: it clears users and shows the full
			// progress view instead of the load-more view.
			scrollListener.startingPageIndex = 1;
			scrollListener.reset();

			root = partView;
			peopleIcon = partView.findViewById(R.id.people_icon);
			refreshLayout = partView.findViewById(R.id.swipeRefreshLayout);
			searchIcon = partView.findViewById(R.id.srch_icon);
			pagerLayout = partView.findViewById(R.id.pager_rela);
			noDataText = partView.findViewById(R.id.list_txtNoData);
			followerCountText = partView.findViewById(R.id.pager_follower_count);
			recyclerView = partView.findViewById(R.id.pple_recycler);
			viewPager = partView.findViewById(R.id.pple_img_viewpager);
			indicator = partView.findViewById(R.id.indicator);
			progressBar = partView.findViewById(R.id.progress);
			loadMoreView=partView.findViewById(R.id.loadMore);
			// Both start hidden; loadTrending's onLoading is the only code that shows them.
			loadMoreView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);

			int cols = 4;
			int rows = 2;
			boolean landscape = true;

			// With 4 columns and 2 rows this is 2.0, so the pager is half as tall as it is wide.
			double aspectRatio = (double) cols / rows;
			// size description is built but not used further
			DebugLog.concat("size: ", cols, " * ", rows, " aspectRatio: ").append(aspectRatio).append(" isLandscape : ").append(landscape).toString();

			int pagerWidth = AppUtils.getScreenWidth();
			// The int screen width is divided by a double and floored, e.g. 1080 px wide gives a
			// 540 px high pager, 1081 gives 540 as well.
			int pagerHeight = (int) Math.floor(AppUtils.getScreenWidth() / aspectRatio);

			pagerLayout.getLayoutParams().width = pagerWidth;
			pagerLayout.getLayoutParams().height = pagerHeight;

			// The lists must exist before the adapter is built, since the adapter and later the
			// pager hold these same instances that the loaders clear and refill.
			followers = new ArrayList<>();
			users = new ArrayList<>();
			listAdapter = new SearchPeopleAdapter(getActivity(),users,getFragmentManager(),"peoplefrag");
			recyclerView.setAdapter(listAdapter);
			layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.scrollToPosition(0);
			recyclerView.setNestedScrollingEnabled(false);

			peopleIcon.setOnClickListener(this);
			searchIcon.setOnClickListener(this);

			// swipe refresh is only allowed while the pager is at rest
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
					refreshLayout.setEnabled(state == 0);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}
				@Override
				public void onPageSelected(int position) {

				}
			});

			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Resets paging before reloading, so the trending request goes out with the
					// page that reset leaves in currentPage.
					scrollListener.reset();
					loadFollowers();
					loadTrending(scrollListener.currentPage);
				}
			});
			recyclerView.addOnScrollListener(scrollListener);
			// Stays disabled until a list scroll or an idle pager state enables it.
			refreshLayout.setEnabled(false);

			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// Returns RecyclerView.NO_POSITION when no row is fully visible, so refresh is
					// allowed only while the first row is fully in view.
					int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
					refreshLayout.setEnabled(firstVisibleItemPosition == 0);
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

				}
			});

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// The position indexes the same followers list the pager adapter was built
					// from; durationSeconds holds that user's follower_count.
					followerCountText.setText(followers.get(position).durationSeconds + " " + AppUtils.getString(R.string.str_people_followers));
				}
			});
		}

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			Fragment fragment=null;

			switch (viewId) {
				case R.id.people_icon: {
					fragment = ProfileFragment.newInstance("own","", App.getPreferences().getUserName(),"","");
					HomeActivity.replaceFragment(getFragmentManager(),fragment, R.id.mainMenuContainer);
					break;
				}
				case R.id.srch_icon: {
					fragment = new SearchFragment();
					HomeActivity.replaceFragment(getFragmentManager(),fragment, R.id.subMenuContainer);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Set by newInstance and read once in onCreateView to decide whether to jump straight to a
	 * profile.
	 */
	public String action, sourceId,userId,userName;

    /**
     * followers feeds the header pager and users the trending list; both are created in the
     * ViewHolder constructor and stay null until then.
     */
    public ArrayList<MediaInfo> followers;
	public ArrayList<Advertisement> users;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof  PeopleCallback) {
			PeopleCallback callback = (PeopleCallback) context;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned root
        // itself.
        viewHolder = new ViewHolder(inflater.inflate(R.layout.people_frag, container, false));
        loadFollowers();
        loadTrending(viewHolder.scrollListener.currentPage);
        try {
            // "request_sent" is matched case-sensitively and "add_group" ignoring case; either
            // opens the own profile carrying the action and sourceId.
            if (action != null &&(action.equals("request_sent")||action.equalsIgnoreCase("add_group"))) {
                ProfileFragment fragment = ProfileFragment.newInstance("own", "", App.getPreferences().getUserName(),action,sourceId );
                HomeActivity.replaceFragment(getFragmentManager(), fragment, com.fenleto.liveplus.R.id.mainMenuContainer);
                // Clearing the action stops the same redirect from firing again if the view is
                // created anew.
                action = "";

            } else if (action != null && (action.equalsIgnoreCase("follow") || action.equalsIgnoreCase("request_accept"))) {
                // "follow" or "request_accept" opens the other user's profile named by userId and
                // userName.
                ProfileFragment fragment = ProfileFragment.newInstance("other", userId, userName, "", "");
                HomeActivity.replaceFragment(getFragmentManager(), fragment, com.fenleto.liveplus.R.id.mainMenuContainer);
                action = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder.root;
    }


    /**
     * Always requests page "1" of the Latest list; loading state is ignored, a null or empty reply
     * is skipped, and a failure only shows a retry toast.
     */
    public final void loadFollowers() {

		UserListRequest request = new UserListRequest("", UserListRequest.Type.Latest, "1");
		request.execute(new ApiCallback() {
			@Override
			public void onLoading(boolean isLoading) {
			}

			@Override
			public void onSuccess(String response) {
				if (response != null && !response.equals("")) {
					try {
						JSONObject jMain = new JSONObject(response);
						ArrayList<MediaInfo> result = parseFollowers(jMain);
						// Refilled in place because the pager adapter and onPageSelected read this
						// same list object.
						followers.clear();
						followers.addAll(result);
						// An empty result blanks the count text, and the pager is still rebuilt
						// over the now empty list.
						viewHolder.followerCountText.setText(followers.isEmpty() ? "" : followers.get(0).durationSeconds + " " + AppUtils.getString(com.fenleto.liveplus.R.string.str_people_followers));
						// A new adapter is built on each success, and the indicator is rebound so
						// its dots match the new page count.
						viewHolder.pagerAdapter = new ProfilePagerAdapter(getActivity(),getFragmentManager(), followers);
						viewHolder.viewPager.setAdapter(viewHolder.pagerAdapter);
						viewHolder.indicator.setViewPager(viewHolder.viewPager);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Exception ex) {
				AppUtils.showToast(com.fenleto.liveplus.R.string.str_toast_please_try_again);
			}
		});
	}

	/**
	 * The page is passed in rather than read from the listener so that the callbacks below compare
	 * against the page this request asked for.
	 */
	public final void loadTrending(int page) {
		UserListRequest request = new UserListRequest("", UserListRequest.Type.Trending, DebugLog.getPageParam("",page));
		request.execute(new ApiCallback() {
			@Override
			public void onLoading(boolean isLoading) {
				// The no-data text shows only once loading has ended with no users at all.
				viewHolder.noDataText.setVisibility(!isLoading && users!=null&&users.isEmpty() ? View.VISIBLE : View.GONE);
				// Page 1 loading while not pull-refreshing shows the full progress view; page 3
				// loading shows only the load-more view; a pull refresh shows neither, since the
				// refresh spinner already shows.
				boolean showLoadProgress = !viewHolder.refreshLayout.isRefreshing()
						&& isLoading
						&& page == viewHolder.scrollListener.startingPageIndex;
				viewHolder.progressBar.setVisibility(showLoadProgress ? View.VISIBLE : View.GONE);
				viewHolder.loadMoreView.setVisibility(isLoading
						&& page > viewHolder.scrollListener.startingPageIndex
						? View.VISIBLE : View.GONE);
				// Ends the pull-to-refresh spinner whenever a trending load finishes, whether it
				// succeeded or failed.
				if (!isLoading && viewHolder.refreshLayout.isRefreshing()) {
					viewHolder.refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(String response) {
				if (response != null && !response.equals("")) {
					try {
						JSONObject jMain = new JSONObject(response);
						ArrayList<Advertisement> result = parseUsers(jMain);
						// Page 1 replaces the list and page 2 onward appends, so pages returned
						// out of order would be mixed in arrival order.
						if (page == viewHolder.scrollListener.startingPageIndex) {
							users.clear();
						}
						users.addAll(result);
						viewHolder.listAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Exception ex) {
				AppUtils.showToast(com.fenleto.liveplus.R.string.str_toast_please_try_again);
			}
		});
	}

    /**
     * Returns an empty list unless "status" equals "true" ignoring case. A JSONException part-way
     * through, such as a non-numeric follower_count, is caught and the entries already added are
     * still returned. Missing keys give null strings, 0 counts, false for is_block and "" for the
     * follow status; several parsed values are read but not stored.
     */
    public ArrayList<Advertisement> parseUsers(JSONObject jMain) {
		ArrayList<Advertisement> result = new ArrayList<>();
		try {

			boolean success = jMain.has("status") && jMain.getString("status").equalsIgnoreCase("true");

			if (success) {

				JSONArray jsonArray = jMain.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					Advertisement ads = new Advertisement();
					JSONObject jsonObj = jsonArray.getJSONObject(i);

					String id = jsonObj.has("user_id") ? jsonObj.getString("user_id") : null;
					String firstName = jsonObj.has("first_name") ? jsonObj.getString("first_name") : null;
					String lastName = jsonObj.has("last_name") ? jsonObj.getString("last_name") : null;
					String username = jsonObj.has("username") ? jsonObj.getString("username") : null;
					String email = jsonObj.has("email") ? jsonObj.getString("email") : null;
					String state = jsonObj.has("state") ? jsonObj.getString("state") : null;
					String country = jsonObj.has("country") ? jsonObj.getString("country") : null;
					int followers = jsonObj.has("follower_count") ? jsonObj.getInt("follower_count") : 0;
					int followings = jsonObj.has("following_count") ? jsonObj.getInt("following_count") : 0;
					int broadcast = jsonObj.has("broadcast_count") ? jsonObj.getInt("broadcast_count") : 0;
					int group = jsonObj.has("group_count") ? jsonObj.getInt("group_count") : 0;
					String role = jsonObj.has("role") ? jsonObj.getString("role") : null;
					String isPrivate = jsonObj.has("is_private") ? jsonObj.getString("is_private") : null;
					String isNotify = jsonObj.has("is_notify") ? jsonObj.getString("is_notify") : null;
					String isGroupInvite = jsonObj.has("is_auto_group_invite") ? jsonObj.getString("is_auto_group_invite") : null;
					// is_block is read only when the key is present, otherwise the user counts as
					// not blocked.
					boolean is_block = jsonObj.has("is_block") && jsonObj.getBoolean("is_block");
					String follow = jsonObj.has("user_follow_status") ? jsonObj.getString("user_follow_status") : "";

					// The user fields are stored in Advertisement fields as SearchPeopleAdapter reads
					// them: last_name to caption, first_name to linkUrl, username to imageUrl,
					// user_id to bannerUrl, follower_count to displayOrder, is_block to enabled and
					// follow status to targetType.
					ads.caption = lastName;
					ads.linkUrl = firstName;
					ads.imageUrl = username;
					ads.bannerUrl = id;
					ads.displayOrder = followers;
					ads.enabled = is_block;
					ads.targetType = follow;
					result.add(ads);
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return result;
	}

    /**
     * Only stores the values in fields; onCreateView acts on action when the view is first
     * created.
     */
    public static PeopleFragment newInstance(String action,String sourceId,String userId,String userName) {
        PeopleFragment newFragment = new PeopleFragment();
        newFragment.action = action;
		newFragment.sourceId = sourceId;
		newFragment.userId = userId;
		newFragment.userName = userName;
        return newFragment;
    }
	/**
	 * Same status check, defaults and partial-result behaviour as parseUsers, but each user is
	 * stored in a MediaInfo for the header pager.
	 */
	public ArrayList<MediaInfo> parseFollowers(JSONObject jMain) {
		ArrayList<MediaInfo> result = new ArrayList<>();
		try {
			boolean success = jMain.has("status") && jMain.getString("status").equalsIgnoreCase("true");
			if (success) {
				JSONArray jsonArray = jMain.getJSONArray("result");
				for (int i = 0; i < jsonArray.length(); i++) {
					MediaInfo mInfo = new MediaInfo();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					String id = jsonObj.has("user_id") ? jsonObj.getString("user_id") : null;
					String firstName = jsonObj.has("first_name") ? jsonObj.getString("first_name") : null;
					String lastName = jsonObj.has("last_name") ? jsonObj.getString("last_name") : null;
					String username = jsonObj.has("username") ? jsonObj.getString("username") : null;
					String email = jsonObj.has("email") ? jsonObj.getString("email") : null;
					String state = jsonObj.has("state") ? jsonObj.getString("state") : null;
					String country = jsonObj.has("country") ? jsonObj.getString("country") : null;
					int followers = jsonObj.has("follower_count") ? jsonObj.getInt("follower_count") : 0;
					int followings = jsonObj.has("following_count") ? jsonObj.getInt("following_count") : 0;
					int broadcast = jsonObj.has("broadcast_count") ? jsonObj.getInt("broadcast_count") : 0;
					int group = jsonObj.has("group_count") ? jsonObj.getInt("group_count") : 0;
					String role = jsonObj.has("role") ? jsonObj.getString("role") : null;
					String isPrivate = jsonObj.has("is_private") ? jsonObj.getString("is_private") : null;
					String isNotify = jsonObj.has("is_notify") ? jsonObj.getString("is_notify") : null;
					String isGroupInvite = jsonObj.has("is_auto_group_invite") ? jsonObj.getString("is_auto_group_invite") : null;
					String follow = jsonObj.has("user_follow_status") ? jsonObj.getString("user_follow_status") : "";

					mInfo.title = username;
					mInfo.thumbnailUrl = firstName;
					mInfo.mimeType = lastName;
					mInfo.url = id;
					// follower_count is kept in durationSeconds, which both the follower count
					// text and onPageSelected read back.
					mInfo.durationSeconds = followers;
					mInfo.format = follow;
					result.add(mInfo);
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return result;
	}
}
