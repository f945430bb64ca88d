/*
 * Handles the server reply to a follow or unfollow request started from ProfilePagerAdapter. On
 * success it parses the JSON reply and shows its message. When status is "true" it stores
 * user_follow_status in the MediaInfo's format field, updates the icon and label of the page that
 * sent the request, and notifies the adapter. While the request is in flight, the tapped follow
 * button is disabled, so it cannot start a second request.
 */
package app.social.ui;

import android.view.View;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;

import org.json.JSONObject;

import app.model.MediaInfo;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

public class FollowCallback implements ApiCallback {
    public final ProfilePagerAdapter adapter;
    public final MediaInfo item;
    public final CompatImageView followImage;
    public final CompatTextView statusText;
    public final View button;

    public FollowCallback(ProfilePagerAdapter adapter,MediaInfo item,CompatImageView followImage,CompatTextView statusText,View button) {
        this.adapter = adapter;
        this.item = item;
        this.followImage = followImage;
        this.statusText = statusText;
        this.button = button;
    }
    @Override
    public void onSuccess(String result) {
        // A null or empty reply is ignored: no toast is shown and no view changes.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jResult = new JSONObject(result);
                // getString throws if message or status is missing. The catch below then only
                // prints the stack trace and leaves the page unchanged.
                AppUtils.showToast(jResult.getString("message"));
                if(jResult.getString("status").equalsIgnoreCase("true")){

                    // optInt returns 0 when the key is missing or not numeric, so such a reply is
                    // shown as not following. Example: {"status":"true","user_follow_status":1}
                    // sets format to "1" and shows ic_unfollow with the following label.
                    int followStatus = jResult.optInt("user_follow_status");
                    // format holds the follow state as text ("0", "1" or "2"). ProfilePagerAdapter
                    // reads it when it builds a page and when the follow button is tapped.
                    item.format=String.valueOf(followStatus);
                    if(followStatus==0){
                        followImage.setImageResource(R.drawable.ic_follow);
                        statusText.setText(adapter.context.getResources().getString(R.string.str_val_Follow));
                    }else if(followStatus==1){
                        followImage.setImageResource(R.drawable.ic_unfollow);
                        statusText.setText(adapter.context.getResources().getString(R.string.str_val_following));
                    }else if(followStatus==2){
                        followImage.setImageResource(R.drawable.ic_request);
                        statusText.setText(adapter.context.getResources().getString(R.string.str_val_requested));
                    }

                    // The page views were already updated directly above; this lets the pager
                    // check its items again.
                    adapter.notifyDataSetChanged();

                }else{
                    AppUtils.showToast(jResult.getString("message"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception error) {
        // A failed request only shows a retry toast; the item and the views are left as they were.
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading) {

        // The button can be null, and then the loading state is not shown anywhere.
        if (button != null) {
            button.setEnabled(!isLoading);
        }
    }
}
