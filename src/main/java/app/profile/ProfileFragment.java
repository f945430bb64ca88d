/*
 * Shows a user's profile screen and routes taps from it to other screens. onCreateView inflates
 * the layout into a ProfileViews holder, then starts two requests. ProfileRequest fills the
 * header, counters and follow/block controls, and caches followStatus, isBlocked and isRequested.
 * MostWatchedRequest hands its page to LiveListCallback. The same pair of requests runs again on
 * swipe refresh and on setVisibilityStatus(true). profileType ("own" or "other"), set through
 * newInstance, decides which id is requested and which controls show, and every tap handler in
 * ProfileViews reads the fragment's fields at tap time. A pendingAction given at creation makes
 * the first onCreateView forward once to another screen.
 */
package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.hisham.jazzyviewpagerlib.JazzyViewPager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.live.LoadingDialog;
import app.model.Broadcast;
import app.model.UserProfile;
import app.net.callback.ApiCallback;
import app.net.MostWatchedRequest;
import app.net.FollowUnfollowBlockRequest;
import app.net.ProfileRequest;
import app.social.ui.ProfileImagePagerAdapter;
import app.types.ActionCallback;
import app.types.CastType;
import app.types.ProfileUpdateListener;
import app.util.AppUtils;
import app.util.Callbacks;

import java.util.ArrayList;

import org.json.JSONObject;

/*** This Class deals with the Profile of user***/

public class ProfileFragment extends Fragment implements Callbacks {


    /**
     * Compared case-insensitively with "own" and "other" throughout. If it is null, the checks
     * throw inside try blocks and nothing loads. Any other value loads nothing and leaves the
     * type-specific controls as the layout defines them.
     */
    public String profileType;
    /**
     * Id of the profile being shown. It goes to the profile request only for "other", to the count
     * request for both types, and to child screens and follow/block requests as the target member.
     */
    public String userId;
    /**
     * Passed on as userRef or userName to the followers and following screens, and not read
     * otherwise.
     */
    public String userRef;
    /**
     * pendingAction is read once by onCreateView. The broadcast fields are read only by the back
     * button, and newInstance sets none of them, so they must be assigned directly on the
     * instance.
     */
    public String pendingAction, pendingBroadcastId, pendingPresenterName, pendingPresenterId, pendingViewsCount;
    /**
     * Cast type passed into whichever live or playback intent the back button builds.
     */
    public CastType pendingCastType;
    /**
     * Created in onCreateView. The profile callbacks and profileUpdateListener dereference it, so
     * none of them may run before the view exists.
     */
    public ProfileViews views;
    /**
     * Handed to GroupsFragment.newInstance only for the "add_group" pending action.
     */
    public String pendingGroupId;
    /**
     * Copied from the last successful profile response and false until then. The block row picks
     * UnBlock when true and Block when false.
     */
    public boolean isBlocked;
    /**
     * Reset to an empty list on every onCreateView.
     */
    public ArrayList<Broadcast> broadcasts;
    /**
     * Drives the follow button. "" means not following and shows the follow icon, "follow" means
     * following, "request" means a request is pending, and "block" hides the button. Because it
     * starts empty, a tap before the first load sends a Follow request.
     */
    public String followStatus = "";
    /**
     * Stays null until a response with status "true" has been parsed.
     */
    public UserProfile profileDetails = null;
    /**
     * Copied from the profile's isPrivate flag. Only together with followStatus "request" does it
     * turn a follow tap into the "already requested" toast.
     */
    public boolean isRequested;
    /**
     * Set to this fragment in onCreateView and handed to GroupsFragment as its callback.
     */
    public Callbacks listener;
    /**
     * Handed to the settings and edit screens. When they report a changed profile it reloads the
     * avatar and background from the new image URL and updates the name.
     */
    public ProfileUpdateListener profileUpdateListener = new ProfileUpdateListener() {

        @Override
        public void onProfileUpdated(UserProfile param, Object... args) {
            try {
                // Invalidating the URL removes any copy Picasso holds in memory, so a new picture
                // stored under the same address is fetched again rather than served from memory.
                App.getImageLoader().invalidate(param.getImageUrl());
                Picasso imageLoader = App.getImageLoader();
                RequestCreator avatarRequest = imageLoader.load(param.getImageUrl());
                // fit with centerCrop scales the image to the measured size of the target view and
                // crops the overflow.
                avatarRequest.fit();
                avatarRequest.centerCrop();
                // NO_CACHE and NO_STORE on both memory and network stop this load from reading or
                // writing any cache.
                avatarRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                avatarRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
                avatarRequest.placeholder(R.drawable.ic_avatar);
                avatarRequest.error(R.drawable.ic_avatar);
                // Each outcome hides the image spinner, so it disappears when whichever image
                // finishes first, success or error.
                avatarRequest.into(views.avatarImage, new Callback() {
                    @Override
                    public void onSuccess() {

                        views.imageProgressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        views.imageProgressLayout.setVisibility(View.GONE);
                    }
                });

                Picasso imageLoader1 = App.getImageLoader();
                // The background view gets the same picture as the avatar, with the same cache
                // bypass.
                RequestCreator backgroundRequest = imageLoader1.load(param.getImageUrl());
                backgroundRequest.fit();
                backgroundRequest.centerCrop();
                backgroundRequest.placeholder(R.drawable.ic_avatar);
                backgroundRequest.error(R.drawable.ic_avatar);
                backgroundRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                backgroundRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
                backgroundRequest.into(views.backgroundImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        views.imageProgressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        views.imageProgressLayout.setVisibility(View.GONE);
                    }
                });
                // Any exception here, for example from a null param, is printed and leaves the
                // header as it was.
                views.nameText.setText(param.getFullName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Selects which intent the back button builds for a pending broadcast: true uses the signed-in
     * user from preferences, false uses the pending presenter fields.
     */
    public boolean useCurrentAccount = false;
    /**
     * One request object is shared by every follow, unfollow, block and unblock tap. Its fields
     * are overwritten before each execute.
     */
    public FollowUnfollowBlockRequest followActionRunner = new FollowUnfollowBlockRequest();

    /**
     * The framework recreates fragments through this constructor. newInstance stores its values in
     * plain fields, not in arguments, so a recreated instance starts with them null.
     */
    public ProfileFragment() {
    }

    /**
     * Copies the five values into fields. The view is not built yet, so all loading waits for
     * onCreateView.
     */
    public static ProfileFragment newInstance(String profileType, String userid, String username, String action, String groupId) {
        ProfileFragment frag = new ProfileFragment();
        frag.profileType = profileType;
        frag.userId = userid;
        frag.userRef = username;
        frag.pendingAction = action;
        frag.pendingGroupId = groupId;
        return frag;
    }

    /**
     * The "own" type calls this with "". Concatenating with "" turns a null id into the text
     * "null", so a null userid is sent as "null".
     */
    public final void loadProfile(String userid) {
        ProfileRequest req = new ProfileRequest("" + userid);
        req.execute(new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // A null or empty body is dropped without a toast. onLoading still hides the
                // spinners.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // status_message is read before status is checked, so a reply without it
                        // throws and ends in the catch below with no toast.
                        String status = json.getString("status_message");
                        if (json.getString("status").equalsIgnoreCase("true")) {
                            JSONObject jsonObj = json.getJSONObject("details");
                            // Parses the details object. Every field used below comes from this
                            // model, and the exception handler catches any parse failure.
                            profileDetails = UserProfile.fromJson(jsonObj);
                            followStatus = profileDetails.getFollowStatus();
                            {
                                String url = profileDetails.profilePic;
                                Picasso imageLoader = App.getImageLoader();
                                // A null picture URL is swapped for a fixed string so load never
                                // receives null. Placeholder and error both use the default avatar
                                // drawable.
                                String profilePic = url == null ? "url-not-found" : url;
                                RequestCreator avatarRequest = imageLoader.load(profilePic);
                                // Bypassing the memory and network caches makes a changed picture
                                // show on every reload, at the cost of downloading it each time.
                                avatarRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                                avatarRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
                                avatarRequest.fit();
                                avatarRequest.centerCrop();
                                avatarRequest.placeholder(R.drawable.ic_avatar);
                                avatarRequest.error(R.drawable.ic_avatar);
                                avatarRequest.into(views.avatarImage, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                        views.imageProgressLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        views.imageProgressLayout.setVisibility(View.GONE);
                                    }
                                });
                                // The background image uses the same source and the same cache
                                // policies as the avatar.
                                Picasso imageLoader1 = App.getImageLoader();
                                String profilePic1 = url == null ? "url-not-found" : url;
                                RequestCreator backgroundRequest = imageLoader1.load(profilePic1);
                                backgroundRequest.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                                backgroundRequest.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
                                backgroundRequest.fit();
                                backgroundRequest.centerCrop();
                                backgroundRequest.placeholder(R.drawable.ic_avatar);
                                backgroundRequest.error(R.drawable.ic_avatar);
                                backgroundRequest.into(views.backgroundImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        views.imageProgressLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        views.imageProgressLayout.setVisibility(View.GONE);
                                    }
                                });

                            }
                            views.nameText.setText(profileDetails.getFullName());

                            // The email line is hidden when the value is empty or the literal text
                            // "null", for example a JSON null rendered as text.
                            if (profileDetails.getEmail().equalsIgnoreCase("") || profileDetails.getEmail().equalsIgnoreCase("null")) {
                                views.userIdText.setVisibility(View.GONE);
                            } else {
                                views.userIdText.setText(profileDetails.getEmail());
                            }

                            // Counters are shown exactly as received. The unfollow handler later
                            // parses the follower text back into a number.
                            views.broadcastCount.setText(String.valueOf(profileDetails.broadcastCount));
                            views.followerCount.setText(String.valueOf(profileDetails.followerCount));
                            views.followingCount.setText(String.valueOf(profileDetails.followingCount));
                            views.groupCount.setText(String.valueOf(profileDetails.groupCount));
                            // Cached for the block and follow tap handlers, which act on these
                            // values rather than on the views.
                            isBlocked = profileDetails.isBlock;
                            isRequested = profileDetails.isPrivate;

                            // The block row offers the opposite action: "unblock" when the profile
                            // is blocked, "block" otherwise.
                            if (profileDetails.isBlock) {
                                views.blockText.setText(AppUtils.getString(R.string.str_val_unblock));
                            } else if (!profileDetails.isBlock) {
                                views.blockText.setText(AppUtils.getString(R.string.str_val_block));
                            }

                            // On the own profile the request button ends up hidden after every
                            // load.
                            if (profileType.equalsIgnoreCase("own")) {
                                if (profileDetails.isPrivate) {
                                    views.requestButton.setVisibility(View.GONE);
                                } else if (!profileDetails.isPrivate) {
                                    views.requestButton.setVisibility(View.GONE);
                                }
                            }
                            // Maps followStatus to the button. "follow" shows the unfollow icon,
                            // "" shows follow, "request" shows the request icon, and "block" hides
                            // it. Any other value leaves the button as it was.
                            if (profileType.equalsIgnoreCase("other")) {
                                if (followStatus.equalsIgnoreCase("follow")) {
                                    views.followButton.setImageResource(R.drawable.ic_unfollow);
                                    views.followButton.setVisibility(View.VISIBLE);
                                } else if (followStatus.equalsIgnoreCase("")) {
                                    views.followButton.setImageResource(R.drawable.ic_follow);
                                    views.followButton.setVisibility(View.VISIBLE);
                                } else if (followStatus.equalsIgnoreCase("request")) {
                                    views.followButton.setImageResource(R.drawable.ic_request);
                                    views.followButton.setVisibility(View.VISIBLE);
                                } else if (followStatus.equalsIgnoreCase("block")) {
                                    views.followButton.setVisibility(View.GONE);
                                }

                            } else {
                                // Any type other than "other", including "own", never shows the
                                // follow button.
                                views.followButton.setVisibility(View.GONE);
                            }
                        } else {
                            // A status other than "true" shows the server's status_message as a
                            // toast.
                            AppUtils.showToast(status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception ex) {
                // Transport errors show a generic retry toast. The loading flag is still handled
                // by onLoading.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                // The end of loading also hides the image spinner, so it cannot stay on screen
                // when no image load is started.
                if (isLoading) {
                    views.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    views.progressLayout.setVisibility(View.GONE);
                    views.imageProgressLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drawables are released from the whole view tree before the framework tears it down.
        // views still points at the released tree afterwards.
        AppUtils.unbindDrawables(views.root);
        super.onDestroyView();
    }

    /**
     * Reloads the profile and the first count page when isVisible is true. false does nothing.
     * Both types send userId with the count request.
     */
    public void setVisibilityStatus(boolean isVisible) {
        if (isVisible) {
            try {
                if (profileType.equalsIgnoreCase("other")) {
                    loadProfile(userId);
                    loadFollowCounts(1, userId);
                } else if (profileType.equalsIgnoreCase("own")) {
                    loadProfile("");
                    loadFollowCounts(1, userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // listener must be set before the pending "add_group" branch below passes it to
        // GroupsFragment.
        listener = this;
        // Inflating with attachToRoot false lets the fragment manager attach the returned root
        // itself.
        views = new ProfileViews(inflater.inflate(R.layout.profile_frag, container, false));
        broadcasts = new ArrayList<Broadcast>();
        try {
            // Requests start before the view is returned. Their callbacks only touch views, which
            // was assigned just above.
            if (profileType.equalsIgnoreCase("other")) {
                loadProfile(userId);
                loadFollowCounts(1, userId);
            } else if (profileType.equalsIgnoreCase("own")) {
                loadProfile("");
                loadFollowCounts(1, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A pending action is consumed once: it is set to "" after forwarding, so a later
        // onCreateView skips it. For example, newInstance(..., "follow", null) opens
        // FollowersFragment the first time only. Unknown values are never cleared and are ignored
        // every time.
        if (pendingAction != null && !pendingAction.equalsIgnoreCase("")) {
            // Only "request_sent" is matched case-sensitively. The other actions use
            // equalsIgnoreCase.
            if (pendingAction.equals("request_sent")) {
                FollowRequestFragment frag = new FollowRequestFragment();
                HomeActivity.replaceFragment(getFragmentManager(), frag, R.id.mainMenuContainer);
                pendingAction = "";
            } else if (pendingAction.equalsIgnoreCase("follow")) {
                FollowersFragment frag = new FollowersFragment();
                frag.profileType = profileType;
                frag.userId = userId;
                frag.userRef = userRef;
                HomeActivity.replaceFragment(getFragmentManager(), frag, R.id.mainMenuContainer);
                pendingAction = "";
            } else if (pendingAction.equalsIgnoreCase("request_accept")) {
                FollowingListFragment followingFrag = new FollowingListFragment();
                followingFrag.profileType = profileType;
                followingFrag.userId = userId;
                followingFrag.userName = userRef;
                HomeActivity.replaceFragment(getFragmentManager(), followingFrag, R.id.mainMenuContainer);
                pendingAction = "";
            } else if (pendingAction.equalsIgnoreCase("add_group")) {
                // The pending "add_group" action opens groups with the given id and false, while
                // the groups tab opens them with "" and true.
                GroupsFragment groupFrag = GroupsFragment.newInstance(pendingGroupId, false, listener);
                HomeActivity.replaceFragment(getFragmentManager(), groupFrag, R.id.mainMenuContainer);
                pendingAction = "";
            }
        }
        return views.root;
    }

    /**
     * Sends a MostWatchedRequest for the given page, sent as text (1 becomes "1"), and user.
     * LiveListCallback receives the response with this fragment and the page index. Every caller
     * in this class asks for page 1.
     */
    public final void loadFollowCounts(int pageIndex, String userId) {
        MostWatchedRequest req = new MostWatchedRequest(String.valueOf(pageIndex), userId);
        req.execute(new LiveListCallback(this, pageIndex));
    }

    /**
     * Holds the profile layout's views. As an inner class it reads the fragment's fields such as
     * profileType, userId and followStatus at tap time, so their latest values decide each click.
     */
    public class ProfileViews implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public CompatImageView backButton, menuButton, requestButton, backgroundImage, editButton, prevArrow, nextArrow, followButton;
        public CompatTextView nameText, userIdText, broadcastCount, followerCount, followingCount, groupCount, blockText, noDataText;
        public CircularImageView avatarImage;
        public LinearLayout blockLayout, tabsLayout, broadcastLayout, followersLayout, followingLayout, groupsLayout;
        public RelativeLayout progressLayout, imageProgressLayout, recentLayout, pagerLayout;
        public final SwipeRefreshLayout swipeRefresh;
        public final View root;
        public JazzyViewPager imagePager;
        public ProfileImagePagerAdapter pagerAdapter;
        public int currentPage = 0;


        /**
         * Binds every view by id, sizes the image pager, wires the listeners and shows controls by
         * profileType. The ids must exist in the layout, or the calls on these fields below throw.
         */
        public ProfileViews(View v) {
            root = v;
            backgroundImage = (CompatImageView) v.findViewById(R.id.backProfileImage);
            backButton = (CompatImageView) v.findViewById(R.id.prof_back);
            menuButton = (CompatImageView) v.findViewById(R.id.prof_menu);
            requestButton = (CompatImageView) v.findViewById(R.id.prof_request);
            editButton = (CompatImageView) v.findViewById(R.id.icon_edit);
            imagePager = (JazzyViewPager) v.findViewById(R.id.img_viewpager);
            prevArrow = (CompatImageView) v.findViewById(R.id.prev_arrow);
            nextArrow = (CompatImageView) v.findViewById(R.id.next_arrow);
            avatarImage = (CircularImageView) v.findViewById(R.id.imguser);
            nameText = (CompatTextView) v.findViewById(R.id.prof_name);
            userIdText = (CompatTextView) v.findViewById(R.id.prof_nameid);
            broadcastCount = (CompatTextView) v.findViewById(R.id.broad_cnt);
            followerCount = (CompatTextView) v.findViewById(R.id.follower_cnt);
            followingCount = (CompatTextView) v.findViewById(R.id.following_cnt);
            groupCount = (CompatTextView) v.findViewById(R.id.grp_cnt);
            progressLayout = (RelativeLayout) v.findViewById(R.id.progress_lay);
            noDataText = (CompatTextView) v.findViewById(R.id.txtNoData);
            tabsLayout = (LinearLayout) v.findViewById(R.id.proftabs_linear);
            broadcastLayout = (LinearLayout) v.findViewById(R.id.broadcast_linear);
            followersLayout = (LinearLayout) v.findViewById(R.id.followers_linear);
            followingLayout = (LinearLayout) v.findViewById(R.id.following_linear);
            groupsLayout = (LinearLayout) v.findViewById(R.id.groups_linear);
            recentLayout = (RelativeLayout) v.findViewById(R.id.recent_rela);
            pagerLayout = (RelativeLayout) v.findViewById(R.id.pager_rela);
            followButton = (CompatImageView) v.findViewById(R.id.follow_unfollow);
            ProgressWheel progressWheel = (ProgressWheel) v.findViewById(R.id.img_progress_wheel);
            imageProgressLayout = (RelativeLayout) v.findViewById(R.id.img_progress_wheel_layout);

            //Swipe refresh layout
            swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

            blockLayout = (LinearLayout) v.findViewById(R.id.block_linear);
            blockText = (CompatTextView) v.findViewById(R.id.block_txt);
            // With isLandscape true the ratio stays 4/2 = 2, so the pager height is
            // floor(screenWidth / 2). For example, width 1080 gives height 540.
            boolean isLandscape = true;
            double aspectRatio = 4.0 / 2.0;//4:2
            aspectRatio = isLandscape ? aspectRatio : 2.0 / 4.0;
            int size = 4;
            // size description is built but not logged
            new StringBuilder("size: ").append(size).append(" * ").append(2).append(" aspectRatio: ")
                    .append(aspectRatio).append(" isLandscape : ").append(isLandscape).toString();
            int newWidth = AppUtils.getScreenWidth();
            int newHeight = (int) Math.floor(isLandscape ? ((double) AppUtils.getScreenWidth() / aspectRatio) : ((double) AppUtils.getScreenWidth() * aspectRatio));
            // The pager's existing layout params are changed in place to the computed width and
            // height.
            imagePager.getLayoutParams().width = newWidth;
            imagePager.getLayoutParams().height = newHeight;
            imagePager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);


            // A pull reloads the profile by type and then the first count page, sending userId for
            // any type. The no-data text is hidden until the new results arrive.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefresh.setRefreshing(true);
                    noDataText.setVisibility(View.GONE);
                    if (profileType.equalsIgnoreCase("other")) {
                        loadProfile(userId);
                    } else if (profileType.equalsIgnoreCase("own")) {
                        loadProfile("");
                    }
                    loadFollowCounts(1, userId);
                }
            });

            // One listener serves every clickable view, and onClick tells them apart by id.
            backButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            requestButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            prevArrow.setOnClickListener(this);
            nextArrow.setOnClickListener(this);
            broadcastLayout.setOnClickListener(this);
            followersLayout.setOnClickListener(this);
            followingLayout.setOnClickListener(this);
            groupsLayout.setOnClickListener(this);
            blockLayout.setOnClickListener(this);
            followButton.setOnClickListener(this);
            try {
                if (profileType.equalsIgnoreCase("other")) {
                    menuButton.setVisibility(View.VISIBLE);
                    requestButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    groupsLayout.setVisibility(View.GONE);
                    // The "other" profile hides the groups tab and sets the row's weight sum to 3.
                    // "own" shows groups and sets 4.
                    tabsLayout.setWeightSum(3);

                } else if (profileType.equalsIgnoreCase("own")) {
                    menuButton.setVisibility(View.VISIBLE);
                    requestButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.VISIBLE);
                    recentLayout.setVisibility(View.VISIBLE);
                    pagerLayout.setVisibility(View.VISIBLE);
                    broadcastLayout.setVisibility(View.VISIBLE);
                    groupsLayout.setVisibility(View.VISIBLE);
                    tabsLayout.setWeightSum(4);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View item) {
            // Dispatches on the clicked view's id. Ids not listed fall through and do nothing.
            switch (item.getId()) {
                // On another user's profile the menu toggles the block row between shown and
                // hidden. On the own profile it opens settings, which reports changes back through
                // profileUpdateListener.
                case R.id.prof_menu:
                    if (profileType.equalsIgnoreCase("other")) {
                        if (blockLayout.getVisibility() == View.VISIBLE) {
                            blockLayout.setVisibility(View.GONE);
                        } else if (blockLayout.getVisibility() == View.GONE) {
                            blockLayout.setVisibility(View.VISIBLE);
                        }

                    } else if (profileType.equalsIgnoreCase("own")) {
                        UserSettingsFragment settingsFragment = new UserSettingsFragment();
                        settingsFragment.userProfile = profileUpdateListener;
                        HomeActivity.replaceFragment(getFragmentManager(), settingsFragment, R.id.mainMenuContainer);
                    }
                    break;

                case R.id.prof_back:
                    // pendingBroadcastId is used once and then cleared, so later back taps skip the
                    // intent. useCurrentAccount chooses between the session's user and the stored
                    // pending ids.
                    if (pendingBroadcastId != null && !pendingBroadcastId.isEmpty()) {
                        if (useCurrentAccount) {
                            // The live intent uses the user id and name stored in preferences
                            // together with the pending broadcast and cast type.
                            Intent startIntent = App.createLiveIntent(getActivity(), pendingBroadcastId, App.getPreferences().getUserId(), App.getPreferences().getUserName(),
                                    pendingCastType, true);
                            startActivity(startIntent, null);
                        } else {
                            Intent startIntent = App.createPlaybackIntent(getActivity(), pendingBroadcastId, pendingPresenterId,
                                    pendingPresenterName, pendingViewsCount, pendingCastType);
                            startActivity(startIntent, null);
                        }
                        pendingBroadcastId = null;
                    }
                    // Back always pops the activity's back stack, whether or not an intent was
                    // started first.
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;

                case R.id.prof_request:
                    // Opens the follow request screen in the main menu container, with no data
                    // passed.
                    FollowRequestFragment requestFragment = new FollowRequestFragment();
                    HomeActivity.replaceFragment(getFragmentManager(), requestFragment, R.id.mainMenuContainer);
                    break;

                case R.id.icon_edit:
                    /*Edit profile*/
                    EditProfileFragment editProfile = new EditProfileFragment();
                    // The edit screen receives profileUpdateListener so that saved changes refresh
                    // this header without a full reload.
                    editProfile.profileHelper = profileUpdateListener;
                    HomeActivity.replaceFragment(getFragmentManager(), editProfile, R.id.mainMenuContainer);
                    break;
                case R.id.broadcast_linear:
                    // The own profile lists broadcasts for the user id held in preferences,
                    // whatever userId contains. Another profile uses userId.
                    String broadcastUserId = profileType.equalsIgnoreCase("own") ? App.getPreferences().getUserId() : userId;
                    BroadcastListFragment broadcastFrag = new BroadcastListFragment();
                    broadcastFrag.userId = broadcastUserId;
                    HomeActivity.replaceFragment(getFragmentManager(), broadcastFrag, R.id.mainMenuContainer);
                    break;
                case R.id.followers_linear:
                    // The followers screen gets the same type, id and name reference as this
                    // profile.
                    FollowersFragment followersFrag = new FollowersFragment();
                    followersFrag.profileType = profileType;
                    followersFrag.userId = userId;
                    followersFrag.userRef = userRef;
                    HomeActivity.replaceFragment(getFragmentManager(), followersFrag, R.id.mainMenuContainer);
                    break;
                case R.id.following_linear:
                    // The following tab opens FollowingListFragment, the same screen that the
                    // "request_accept" pending action opens.
                    FollowingListFragment followingFrag = new FollowingListFragment();
                    followingFrag.profileType = profileType;
                    followingFrag.userId = userId;
                    followingFrag.userName = userRef;
                    HomeActivity.replaceFragment(getFragmentManager(), followingFrag, R.id.mainMenuContainer);
                    break;
                case R.id.groups_linear:
                    // The groups tab opens groups with an empty id and true, unlike the pending
                    // "add_group" path.
                    GroupsFragment groupFrag = GroupsFragment.newInstance("", true, listener);
                    HomeActivity.replaceFragment(getFragmentManager(), groupFrag, R.id.mainMenuContainer);
                    break;
                case R.id.block_linear:
                    ProfileFragment target;
                    // One shared followActionRunner is reused: its followType and memberId are
                    // overwritten on each tap before execute. The choice rests on isBlocked from
                    // the last profile load.
                    if (isBlocked) {
                        target = ProfileFragment.this;
                        target.followActionRunner.followType = FollowUnfollowBlockRequest.FollowType.UnBlock;
                        target.followActionRunner.memberId = target.userId;
                        // Block and unblock both pass true and no action callback, while the
                        // follow paths below pass false with a callback.
                        target.followActionRunner.execute(new BlockFollowCallback(target, true, null));
                    } else if (!isBlocked) {
                        target = ProfileFragment.this;
                        target.followActionRunner.followType = FollowUnfollowBlockRequest.FollowType.Block;
                        target.followActionRunner.memberId = target.userId;
                        target.followActionRunner.execute(new BlockFollowCallback(target, true, null));
                    }
                    break;

                case R.id.follow_unfollow:
                    target = ProfileFragment.this;
                    // The toast shows only when the profile is private and the cached status is
                    // "request". A "block" status or any unlisted status does nothing.
                    if (target.isRequested && target.followStatus.equalsIgnoreCase("request")) {
                        AppUtils.showToast(R.string.str_toast_already_requested);
                    } else if (ProfileFragment.this.followStatus.equalsIgnoreCase("")) {
                        target = ProfileFragment.this;
                        target.followActionRunner.followType = FollowUnfollowBlockRequest.FollowType.Follw;
                        target.followActionRunner.memberId = target.userId;
                        // A follow sends the request with an empty result callback, so the
                        // follower count is left unchanged here.
                        target.followActionRunner.execute(new BlockFollowCallback(
                                target, false, new ActionCallback() {
                            @Override
                            public void onResult(Object... args) {
                            }
                        }));
                    } else if (ProfileFragment.this.followStatus.equalsIgnoreCase("follow")) {
                        target = ProfileFragment.this;
                        target.followActionRunner.followType = FollowUnfollowBlockRequest.FollowType.UnFollow;
                        target.followActionRunner.memberId = target.userId;
                        target.followActionRunner.execute(new BlockFollowCallback(
                                target, false, new ActionCallback() {
                            @Override
                            public void onResult(Object... args) {
                                try {
                                    // Decrements the count shown on screen rather than a stored
                                    // number. For example, "12" becomes "11". Text that is not a
                                    // plain integer throws NumberFormatException, which is
                                    // printed, and the count stays as it was.
                                    int currentCount = Integer.parseInt(followerCount.getText().toString());
                                    followerCount.setText(String.valueOf(--currentCount));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }));

                    }
                    break;
                case R.id.prev_arrow:
                    // The arrows step from the page the pager shows now.
                    imagePager.setCurrentItem(imagePager.getCurrentItem() - 1);
                    break;
                case R.id.next_arrow:
                    // ViewPager clamps out-of-range indexes, so the next arrow on the last page
                    // stays on the last page, and the previous arrow on page 0 stays on page 0.
                    imagePager.setCurrentItem(imagePager.getCurrentItem() + 1);
                    break;

            }
        }

        /**
         * Only the logout item is handled: it shows a loading dialog and returns true to consume
         * the click. Other items return false.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.logout:
                    LoadingDialog loadingDlg = new LoadingDialog(getActivity());
                    loadingDlg.show();
                    return true;
            }
            return false;
        }
    }

}
