/*
 * Handles the server reply to a follow or unfollow sent from a FollowListAdapter row. A reply with
 * status "true" stores the new follow state on the Contact and refreshes the whole adapter.
 * onLoading disables the row's icon while the request runs, so repeated taps are blocked until it
 * ends.
 */
package app.social.ui;

import android.view.View;

import app.model.Contact;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import org.json.JSONObject;

public class FollowListCallback implements ApiCallback {

    public final Contact user;
    public final FollowListAdapter adapter;
    public final FollowListAdapter.FollowListHolder holder;

    public FollowListCallback(FollowListAdapter adapter, Contact user, FollowListAdapter.FollowListHolder holder) {
        this.adapter = adapter;
        this.user = user;
        this.holder = holder;
    }

    @Override
    public void onSuccess(String result) {
        // Null or empty replies are ignored with no toast. The message is shown before status is
        // checked, so a reply whose status is not "true" still shows the server's text.
        if (null != result && !result.equals("")) {
            try {
                JSONObject json = new JSONObject(result);
                AppUtils.showToast(json.getString("message"));
                if (json.getString("status").equalsIgnoreCase("true")) {
                    // optInt gives 0 when the key is missing or not a number, which turns the row
                    // into "0", the follow icon. Example: {"status":"true","user_follow_status":1}
                    // sets photoUrl to "1".
                    int status = json.optInt("user_follow_status");
                    user.photoUrl = String.valueOf(status);
                    adapter.notifyDataSetChanged();
                    // The empty-state text is toggled from the list size after every successful
                    // reply.
                    if (adapter.users.size() == 0) {
                        adapter.emptyText.setVisibility(View.VISIBLE);
                    } else {
                        adapter.emptyText.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // A parse error or a missing "message" or "status" key ends up here and is only
                // logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoading(boolean loading) {
        // With a null holder the loading state changes nothing on screen.
        if (holder != null) {
            holder.followIcon.setEnabled(!loading);
        }
    }

    @Override
    public void onError(Exception ex) {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }
}
