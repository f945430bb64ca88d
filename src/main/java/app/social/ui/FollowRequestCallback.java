/*
 * Handles the server reply to a follow or unfollow sent from a SearchPeopleAdapter row. When
 * status is "true" it writes the new follow state into the Advertisement's targetType, adjusts the
 * follower count held in displayOrder, and refreshes the adapter. onLoading disables the row's
 * follow icon while the request runs.
 */
package app.social.ui;

import app.model.Advertisement;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import org.json.JSONObject;

public class FollowRequestCallback implements ApiCallback {

    public final Advertisement user;
    public final SearchPeopleAdapter adapter;
    public final SearchPeopleAdapter.SearchPeopleHolder holder;

    public FollowRequestCallback(SearchPeopleAdapter adapter, Advertisement user, SearchPeopleAdapter.SearchPeopleHolder holder) {
        this.adapter = adapter;
        this.user = user;
        this.holder = holder;
    }

    @Override
    public void onSuccess(String result) {
        if (null != result && !result.equals("")) {
            try {
                JSONObject json = new JSONObject(result);
                // The message toast shows for every parsed reply, including one whose status is
                // not "true".
                AppUtils.showToast(json.getString("message"));
                if (json.getString("status").equalsIgnoreCase("true")) {
                    int status = json.optInt("user_follow_status");
                    user.targetType = String.valueOf(status);
                    // Example: a row showing 10 followers becomes 11 when the reply's status is 1
                    // and 9 when it is 0. Status 2, or any other value, leaves the count at 10.
                    if (status == 0) {
                        user.displayOrder -= 1;
                    } else if (status == 1) {
                        user.displayOrder += 1;
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onLoading(boolean loading) {
        if (holder != null) {
            holder.followIcon.setEnabled(!loading);
        }
    }

    @Override
    public void onError(Exception ex) {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }
}
