/*
 * Handles a tap on the profile sheet's follow button by reading the button's tag as the follow
 * action. It fills the fragment's shared FollowUnfollowBlockRequest with that action and the
 * viewed user's id, then runs it with a FollowResultCallback that sets the tag for the next tap.
 */
package app.profile;

import android.view.View;

import app.net.FollowUnfollowBlockRequest;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

public class FollowClickListener implements View.OnClickListener
{

    public final ProfileSheetFragment.ProfileSheetHolder holder;

    public FollowClickListener(ProfileSheetFragment.ProfileSheetHolder owner)
    {
        this.holder = owner;
    }

    @Override
    public void onClick(View view)
    {
        // FollowResultCallback clears the tag after a reply with status 2, so a tap while the tag
        // is null only shows a toast and sends nothing.
        if (holder.followButton.getTag() == null)
        {
            AppUtils.showToast(R.string.str_toast_already_requested);
            return;
        }

        FollowUnfollowBlockRequest.FollowType type = (FollowUnfollowBlockRequest.FollowType)holder.followButton.getTag();
        " type: ".concat(type.name());

        ProfileSheetFragment owner = holder.fragment;
        String userId =  owner.userId;
        FollowUnfollowBlockRequest apiRequest = owner.actions;

        // The request object belongs to the fragment and is reused, so each tap overwrites its
        // type and member id before executing.
        apiRequest.followType = type;
        apiRequest.memberId  = userId;

        apiRequest.execute(new FollowResultCallback(owner));
    }
}
