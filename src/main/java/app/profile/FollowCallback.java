/*
 * Handles the reply to a follow request sent from BroadcastMoreSheet. It shows the server message,
 * and on a "true" status marks the follow button state as "false" and sets followText from
 * user_follow_status: 0 Follow, 1 Followed, 2 requested.
 */
package app.profile;

import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import org.json.JSONObject;

public class FollowCallback implements ApiCallback {
    private final BroadcastMoreSheet fragment;

    public FollowCallback(BroadcastMoreSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        if (response != null && !response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                String message = object.getString("message");
                // The message is shown before the status is checked, so a failed request still
                // reports the server's text.
                AppUtils.showToast(message);
                String status = object.getString("status");
                if (status.equalsIgnoreCase("true")) {
                   // Marks the follow button as no longer offered for this broadcast.
                   fragment.broadcast.followButtonState="false";
                    // A missing or non-numeric value gives 0 and the "Follow" label; values other
                    // than 0, 1 or 2 leave the text unchanged.
                    int state = object.optInt("user_follow_status");
                    if (state == 0) {
                        fragment.followText.setText(R.string.str_val_Follow);
                    } else if (state == 1) {
                        fragment.followText.setText(R.string.str_val_Followed);
                    } else if (state == 2) {
                        fragment.followText.setText(R.string.str_val_requested);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onError(Exception exception) {
        // A fixed English text is used here rather than a string resource.
        AppUtils.showToast("Please try again ");
    }

    @Override
    public void onLoading(boolean isLoading) {

    }
}
