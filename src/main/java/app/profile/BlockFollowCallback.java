/*
 * Handles the server reply to a block or follow request made from ProfileFragment, with the
 * isBlock flag fixed at construction choosing the branch. On success the block branch toggles the
 * fragment's isBlocked flag and block label. The follow branch instead maps user_follow_status
 * onto followStatus and the follow icon, and the optional completion runs afterwards. While the
 * request is in flight, onLoading disables the matching control and shows the progress layout.
 */
package app.profile;

import android.view.View;

import app.net.callback.ApiCallback;
import app.types.ActionCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import org.json.JSONObject;

public class BlockFollowCallback implements ApiCallback {
    private final ProfileFragment fragment;
    private final boolean isBlock;
    private final ActionCallback completion;

    public BlockFollowCallback(ProfileFragment fragment, boolean block, ActionCallback completion) {
        this.fragment = fragment;
        this.isBlock = block;
        this.completion=completion;
    }

    @Override
    public void onSuccess(String response) {
        // A null or empty reply is ignored: the UI does not change and the completion is not run.
        if (response != null && !response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                String message = object.getString("message");
                String status = object.getString("status");
                // Only a status of "true" (any case) changes state; for any other status the
                // message is dropped.
                if (status.equalsIgnoreCase("true")) {
                    // The block layout is hidden after every successful reply, for follow requests
                    // as well as block requests.
                    fragment.views.blockLayout.setVisibility(View.GONE);
                    if (isBlock) {
                        // The block state is flipped locally rather than read from the reply, e.g.
                        // isBlocked true becomes false and the label offers "block" again.
                        if (fragment.isBlocked) {
                            fragment.isBlocked = false;
                            fragment.views.blockText.setText(AppUtils.getString(R.string.str_val_block));
                        } else if (!fragment.isBlocked) {
                            fragment.isBlocked = true;
                            fragment.views.blockText.setText(AppUtils.getString(R.string.str_val_unblock));
                        }
                    } else {
                        // optInt gives 0 when the key is missing or not a number, so such a reply
                        // is handled as "not following".
                        int state = object.optInt("user_follow_status");
                        if (state == 0) {
                            fragment.followStatus = "";
                            fragment.views.followButton.setImageResource(R.drawable.ic_follow);
                        } else if (state == 1) {
                            fragment.followStatus = "follow";
                            fragment.views.followButton.setImageResource(R.drawable.ic_unfollow);
                            try {
                                // The follower count is bumped from the displayed text, e.g. "12"
                                // becomes "13"; if the text is not a number it stays as it is.
                                int count = Integer.parseInt(fragment.views.followerCount.getText().toString());
                                fragment.views.followerCount.setText(String.valueOf(count + 1));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if (state == 2) {
                            fragment.followStatus = "request";
                            fragment.views.followButton.setImageResource(R.drawable.ic_request);
                        }
                        // The server message is shown only for follow requests.
                        AppUtils.showToast(message);
                    }
                    // The completion runs only after a successful status, after all fragment state
                    // has been updated.
                    if (completion != null)
                    completion.onResult();
                }
            } catch (Exception exception) {
                // A reply without "message" or "status" throws here, so nothing is updated and the
                // completion is skipped.
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception exception) {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Only the control that started the request is disabled, so the other one stays usable
        // during loading.
        if (isBlock) {
            fragment.views.blockLayout.setEnabled(!isLoading);
        } else {
            fragment.views.followButton.setEnabled(!isLoading);
        }
        if (isLoading) {
            fragment.views.progressLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.views.progressLayout.setVisibility(View.GONE);
        }
    }
}
