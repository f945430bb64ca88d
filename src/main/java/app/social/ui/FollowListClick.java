/*
 * Reacts to a tap on a FollowListAdapter follow icon by reading the Contact's follow state from
 * photoUrl. A pending request ("2") only shows a toast. "1" sends an unfollow and "0" a follow,
 * both through the adapter's shared request object, and each passes a FollowListCallback tied to
 * this user and holder.
 */
package app.social.ui;

import android.view.View;

import app.model.Contact;
import app.net.FollowUnfollowBlockRequest;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

public class FollowListClick implements View.OnClickListener {

    public final Contact user;
    public final FollowListAdapter adapter;
    public final int position;
    public final FollowListAdapter.FollowListHolder holder;

    public FollowListClick(FollowListAdapter adapter, Contact user, int position, FollowListAdapter.FollowListHolder holder) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // follow status: "2" requested, "1" following, "0" not following
        if (user.photoUrl.equalsIgnoreCase("2")) {
            AppUtils.showToast(R.string.str_toast_already_requested);
        } else if (user.photoUrl.equalsIgnoreCase("1")) {
            // followService is one object per adapter. followType and memberId must be set right
            // before each execute because every row writes to it.
            FollowUnfollowBlockRequest request = adapter.followService;
            request.followType = FollowUnfollowBlockRequest.FollowType.UnFollow;
            request.memberId = user.id;
            request.execute(new FollowListCallback(adapter, user, holder));
        } else if (user.photoUrl.equalsIgnoreCase("0")) {
            FollowUnfollowBlockRequest request = adapter.followService;
            request.followType = FollowUnfollowBlockRequest.FollowType.Follw;
            request.memberId = user.id;
            request.execute(new FollowListCallback(adapter, user, holder));
        }

    }
}
