/*
 * Shows one user's profile in a bottom sheet dialog. newInstance fills the summary fields
 * directly, and onCreate requests the full profile through ProfileRequest whenever none is held
 * yet. setupDialog inflates the layout and wraps it in ProfileSheetHolder. It fills the holder
 * from the summary with the ID, counts and actions hidden, then calls bind with the full profile,
 * which at that point is usually still null. Each holder setter switches a view's visibility and
 * text together. bind turns the profile's follow status into the follow button's text and a
 * FollowType tag that the click listeners receive through the holder.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.role.UserRole;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.RequestCreator;

import app.model.UserProfile;
import app.model.UserSummary;
import app.net.FollowUnfollowBlockRequest;
import app.net.ProfileRequest;
import app.types.EventCallback;
import app.types.ResultCallback;
import app.util.AppUtils;

public class ProfileSheetFragment extends BottomSheetDialogFragment {

    /**
     * Sets fields directly instead of using fragment arguments. user must be non-null because
     * getUserId is read at once. isSameUser later hides the guest-live button.
     */
    public static ProfileSheetFragment newInstance(UserSummary user, UserRole role, boolean isSameUser) {
        ProfileSheetFragment sheet = new ProfileSheetFragment();
        sheet.profileData = user;
        sheet.userId = user.getUserId();
        sheet.viewerRole = role;
        sheet.isOwnProfile = isSameUser;
        return sheet;
    }

    public UserSummary profileData;
    /**
     * Dismisses the fragment when the sheet reaches STATE_HIDDEN, so dragging the sheet away also
     * removes the dialog. setupDialog attaches it to the sheet's behavior.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
        new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_HIDDEN){
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
    public ProfileSheetFragment currentSheet;
    /**
     * Stays null until the full profile is set, which makes onCreate start its request.
     */
    public UserProfile user = null;
    public UserRole viewerRole = UserRole.viewer;
    public boolean isOwnProfile = false;

    /**
     * Copied from the summary in newInstance. onCreate only checks it against null, so an empty
     * string still sends a request.
     */
    public String userId = "";
    public EventCallback dialogListener = null;
    public ResultCallback listener = null;
    public ProfileSheetHolder views = null;
    public FollowUnfollowBlockRequest actions = new FollowUnfollowBlockRequest();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSheet = this;
        // Fetches only when no full profile is held and an id exists. The id is captured at
        // request time and passed to UserDetailsCallback together with this fragment.
        if(user == null && userId != null){
            final String profileRequestId = userId;
            new ProfileRequest("" + userId)
                .execute(new UserDetailsCallback(this, profileRequestId));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * Returns this so it can be chained, e.g. newInstance(u, role, false).setListener(cb).
     */
    public ProfileSheetFragment setListener(final ResultCallback callback){
        this.listener = callback;
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Opens the sheet fully expanded instead of at its collapsed peek height.
        BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent. dialog.setContentView then places it inside the bottom-sheet
        // container, which becomes contentView.getParent().
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet_profile, null);
        dialog.setContentView(contentView);
        views = new ProfileSheetHolder(contentView);

        ((View)contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // The container's CoordinatorLayout params hold its BottomSheetBehavior. The instanceof
        // check skips registration when some other behavior or none is present.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
        }

        // Shows the summary data first. The ID is passed as null and hidden, counts and actions
        // stay hidden until a full profile is bound.
        views.setAvatar(profileData.getImageUrl());
        views.setUserName(profileData.name);
        views.setUserId(null);
        views.setCounts(null, null, null);
        views.setActionsVisible(false);
        // Visible only for an admin looking at someone else. An admin on their own profile, or a
        // non-admin, gets GONE.
        views.guestLiveButton.setVisibility(
                viewerRole != UserRole.admin || isOwnProfile ? View.GONE : View.VISIBLE
        );

        // Setup Views
        views.followButton.setOnClickListener(new FollowClickListener(views));
        views.avatarImage.setOnClickListener(new LogoutClickListener(views));
        views.guestLiveButton.setOnClickListener(new ActionClickListener(views));

        // With a null profile, bind resets name, age, counts and actions to hidden.
        views.bind(user);
    }
    public class ProfileSheetHolder {

        /**
         * Lets click listeners built with this holder reach the owning fragment.
         */
        public final ProfileSheetFragment fragment = ProfileSheetFragment.this;

        public final TextView followButton;
        public final TextView guestLiveButton;
        public final TextView nameText;
        public final TextView userIdText;
        public final ImageView avatarImage;
        public final View nameLayout;
        public final View countsLayout;
        public final View actionsLayout;
        public final TextView followerCount;
        public final TextView likesCount;
        public final TextView nameValue;
        public final TextView ageText;
        public final TextView broadcastCount;

        public ProfileSheetHolder(View v) {
            followButton =    v.findViewById(R.id.btnFollow);
            guestLiveButton =    v.findViewById(R.id.btnGuestLive);
            nameText =    v.findViewById(R.id.txtUserName);
            userIdText =    v.findViewById(R.id.txtUserId);
            avatarImage =    v.findViewById(R.id.imgProfile);
            v.findViewById(R.id.layoutId);
            nameLayout =    v.findViewById(R.id.layoutName);
            countsLayout =    v.findViewById(R.id.layoutCounts);
            actionsLayout =    v.findViewById(R.id.layoutActions);
            followerCount =    v.findViewById(R.id.txtFollowerCount);
            likesCount =    v.findViewById(R.id.txtLikesCount);
            nameValue =    v.findViewById(R.id.txtName);
            ageText =    v.findViewById(R.id.txtAge);
            broadcastCount =    v.findViewById(R.id.txtBroadcastCount);
        }

        /**
         * The name row is shared by name and age and stays visible while either is shown. The
         * check reads nameValue's current visibility, so setName must run first, as bind does.
         * Example: name "Ann" with age null keeps the row visible. Age "25" shows the str_age
         * text, then ":25".
         */
        public void setAge(String age){
            try{
                boolean exists = age != null && !age.trim().isEmpty();
                nameLayout.setVisibility(
                    nameValue.getVisibility() == View.GONE && !exists ? View.GONE : View.VISIBLE
                );
                ageText.setVisibility(!exists ? View.GONE : View.VISIBLE);
                age = !exists ? ""
                        : AppUtils.getString(R.string.str_age)+":"+age;
                ageText.setText(age);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Only null hides the view. An empty string keeps it visible with no text, and bind passes
         * "" for a null username.
         */
        public void setUserName(String value){
            try {
                nameText.setVisibility(value == null ? View.GONE : View.VISIBLE);
                value = value == null ? "" : value;
                nameText.setText(value);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Blank or whitespace-only text counts as missing. The row stays up if ageText is still
         * visible.
         */
        public void setName(String value){
            try{
                boolean exists = value != null && !value.trim().isEmpty();
                nameLayout.setVisibility(
                    ageText.getVisibility() == View.GONE && !exists ? View.GONE : View.VISIBLE
                );
                nameValue.setVisibility(!exists ? View.GONE : View.VISIBLE);
                value = !exists ? "" : value;
                nameValue.setText(value);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * The ic_avatar drawable is shown while loading and when loading fails. fit waits until
         * the ImageView is measured, then centerCrop scales the image to fill its bounds.
         */
        public void setAvatar(String url) {
            try{
                RequestCreator req = App.getImageLoader().load(url);
                req.error(R.drawable.ic_avatar);
                req.placeholder(R.drawable.ic_avatar);
                req.fit();
                req.centerCrop();

                req.into(avatarImage, null);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Hidden when the value is null or empty, otherwise shown after an "ID: " prefix.
         */
        public void setUserId(String value){
            try {
                userIdText.setVisibility(value == null || value.isEmpty() ? View.GONE : View.VISIBLE);
                userIdText.setText("ID: "+value);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * The row is hidden only when all three counts are null. Any single null is shown as "0".
         */
        public void setCounts(String boardCastCount, String followers, String likes){
            try{
                countsLayout.setVisibility(
                    boardCastCount == null && followers == null && likes == null
                        ? View.GONE : View.VISIBLE
                );
                broadcastCount.setText(boardCastCount == null?  "0" : boardCastCount);
                followerCount.setText(followers == null ? "0" : followers);
                likesCount.setText(likes == null ?  "0" : likes);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        public void setActionsVisible(boolean values){
            try{
                actionsLayout.setVisibility(!values ? View.GONE : View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Null resets the sheet. Otherwise nameLayout is forced visible first, and setName and
         * setAge may hide it again. A negative like count is clamped, so -3 shows "0". An age of 0
         * or less becomes null and hides the age.
         */
        public void bind(UserProfile profile){
            if(profile == null){
                setName(null);
                setAge(null);
                setCounts(null, null, null);
                setActionsVisible(false);
                return;
            }
            nameLayout.setVisibility(View.VISIBLE);
            setCounts(
                    String.valueOf(profile.broadcastCount),
                    String.valueOf(profile.followerCount),
                    String.valueOf(profile.totalLikeCount < 0 ? 0 :  profile.totalLikeCount)
            );
            setActionsVisible(true);
            setAvatar(profile.getImageUrl());
            setUserName(profile.username == null ? "" : profile.username);
            setUserId(profile.uniqueId == null ? "" : profile.uniqueId);
            setName(profile.getFullName());
            setAge(profile.age > 0 ? String.valueOf(profile.age) : null);
            // Hidden when the status equals "block" in any case, or when isBlock is set.
            followButton.setVisibility(
                    profile.getFollowStatus().equalsIgnoreCase("block") || profile.isBlock ?
                            View.GONE : View.VISIBLE
            );
            // The tag tells the click listener which action to send. "follow" gives UnFollow.
            // "request" shows a requested label with a null tag. "block" tags UnBlock and keeps
            // the old text. Any other status tags Follw. All comparisons ignore case.
            if(profile.getFollowStatus().equalsIgnoreCase("follow")){
                followButton.setText(("- ")+ AppUtils.getString(R.string.str_broadcast_unfollow));
                followButton.setTag(FollowUnfollowBlockRequest.FollowType.UnFollow);
            } else if(profile.getFollowStatus().equalsIgnoreCase("request")){
                followButton.setText((AppUtils.getString(R.string.str_val_requested)));
                followButton.setTag(null);
            } else if(profile.getFollowStatus().equalsIgnoreCase("block")){
                followButton.setTag(FollowUnfollowBlockRequest.FollowType.UnBlock);
            } else {
                followButton.setText(("+ ")+ AppUtils.getString(R.string.str_broadcast_follow));
                followButton.setTag(FollowUnfollowBlockRequest.FollowType.Follw);
            }
        }
    }
}
