/*
 * Handles a tap on the follow icon in a SearchPeopleAdapter row. The checks run in a fixed order.
 * When enabled is true, only the blocked toast shows. Otherwise targetType "2" shows the
 * already-requested toast, and "1" sends an unfollow while "0" sends a follow. Both requests go
 * through the adapter's shared requestHelper, with bannerUrl as the member id and a
 * FollowRequestCallback for the reply.
 */
package app.social.ui;

import android.view.View;

import app.model.Advertisement;
import app.net.FollowUnfollowBlockRequest;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

public class SearchFollowClick implements View.OnClickListener {

    public final Advertisement user;
    public final SearchPeopleAdapter adapter;
    public final int position;
    public final SearchPeopleAdapter.SearchPeopleHolder holder;

    public SearchFollowClick(SearchPeopleAdapter adapter, Advertisement user, int position, SearchPeopleAdapter.SearchPeopleHolder holder) {
        this.adapter = adapter;
        this.user = user;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            // follow status: "2" requested, "1" following, "0" not following
            if (user.enabled) {
                AppUtils.showToast(R.string.str_toast_user_blocked_by_you);
            } else if (user.targetType.equalsIgnoreCase("2")) {
                AppUtils.showToast(R.string.str_toast_already_requested);
            } else if (user.targetType.equalsIgnoreCase("1")) {
                // requestHelper is one object for all rows, so its type and member id are set
                // right before each execute.
                FollowUnfollowBlockRequest request = adapter.requestHelper;
                request.followType = FollowUnfollowBlockRequest.FollowType.UnFollow;
                request.memberId = user.bannerUrl;
                request.execute(new FollowRequestCallback(adapter, user, holder));
            } else if (user.targetType.equalsIgnoreCase("0")) {
                // Same steps with the follow type. Any other targetType makes the tap do nothing.
                FollowUnfollowBlockRequest request = adapter.requestHelper;
                request.followType = FollowUnfollowBlockRequest.FollowType.Follw;
                request.memberId = user.bannerUrl;
                request.execute(new FollowRequestCallback(adapter, user, holder));
            }
        } catch (Exception e) {
            // Any exception, such as a null targetType, is logged and the user sees a retry toast.
            e.printStackTrace();
            AppUtils.showToast(R.string.str_toast_please_try_again);
        }
    }
}
