/*
 * Fills the BroadcastMoreSheet with the details of one broadcast fetched from the server.
 * onSuccess shows the detail views and copies the fields of the first "result" entry into
 * fragment.broadcast. It then sets the author name, viewer count and circular author picture, a
 * follow-status label, the report and follow visibility, and a live or recorded label. Error and
 * loading notifications are ignored.
 */
package app.profile;

import android.view.View;

import app.net.callback.ApiCallback;
import app.util.AppUtils;
import app.util.CircleTransform;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastInfoCallback implements ApiCallback {
    private final BroadcastMoreSheet fragment;

    public BroadcastInfoCallback(BroadcastMoreSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final String data) {
        // The views are made visible before parsing, so they still show if the reply cannot be
        // parsed.
        fragment.detailLayout.setVisibility(View.VISIBLE);
        fragment.userLayout.setVisibility(View.VISIBLE);
        fragment.aboveDetailView.setVisibility(View.VISIBLE);


        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("result");
            // Only the first entry is used; an empty array throws JSONException, which is caught
            // below and leaves the broadcast fields unchanged.
            JSONObject jsonObject = array.getJSONObject(0);
            // Each field becomes null when its key is absent; the has() check avoids getString
            // throwing, and getString also turns numeric values into strings.
            fragment.broadcast.broadcastId = jsonObject.has("broadcast_id") ? jsonObject.getString("broadcast_id") : null;
            fragment.broadcast.broadcastName = jsonObject.has("broadcast_name") ? jsonObject.getString("broadcast_name") : null;
            fragment.broadcast.broadcastStatus = jsonObject.has("broadcast_status") ? jsonObject.getString("broadcast_status") : null;
            fragment.broadcast.authorId = jsonObject.has("author_id") ? jsonObject.getString("author_id") : null;
            fragment.broadcast.authorName = jsonObject.has("author_name") ? jsonObject.getString("author_name") : null;
            fragment.broadcast.authorPic = jsonObject.has("author_pic") ? jsonObject.getString("author_pic") : null;
            // author_country, is_like and created_at have no named field and are kept in the extra
            // slots.
            fragment.broadcast.setExtra1(jsonObject.has("author_country") ? jsonObject.getString("author_country") : null);
            fragment.broadcast.latitude = jsonObject.has("latitude") ? jsonObject.getString("latitude") : null;
            fragment.broadcast.longitude = jsonObject.has("longitude") ? jsonObject.getString("longitude") : null;
            fragment.broadcast.likeCount = jsonObject.has("like_count") ? jsonObject.getString("like_count") : null;
            fragment.broadcast.setExtra2(jsonObject.has("is_like") ? jsonObject.getString("is_like") : null);
            fragment.broadcast.viewerCount = jsonObject.has("viewer_count") ? jsonObject.getString("viewer_count") : null;
            fragment.broadcast.setExtra3(jsonObject.has("created_at") ? jsonObject.getString("created_at") : null);
            fragment.broadcast.follow = jsonObject.has("is_follow") ? jsonObject.getString("is_follow") : null;
            fragment.broadcast.blocked = jsonObject.has("is_block") ? jsonObject.getString("is_block") : null;
            fragment.broadcast.requested = jsonObject.has("is_requested") ? jsonObject.getString("is_requested") : null;
            fragment.broadcast.followButtonState = jsonObject.has("is_follow_button") ? jsonObject.getString("is_follow_button") : null;
            fragment.userContentText.setText(fragment.broadcast.authorName);
            fragment.viewerCountText.setText(fragment.broadcast.getViewerCountText());
            // load the author's picture through a circle transform
            RequestCreator request = App.getImageLoader().load(fragment.broadcast.authorPic);
            CircleTransform transform = new CircleTransform();
            request.transform(transform);
            // fit() scales the image to the bounds of userImage before the circle transform is
            // applied.
            request.fit();
            request.into(fragment.userImage, null);
            // The label follows a fixed priority: followed, then blocked, then request sent, then
            // follow button state; e.g. is_follow and is_block both "true" shows "Followed".
            // Writing the constant first makes a null field count as false.
            if ("true".equalsIgnoreCase(fragment.broadcast.follow)) {
                fragment.followText.setText(AppUtils.getString(R.string.str_val_Followed));
            } else if ("true".equalsIgnoreCase(fragment.broadcast.blocked)) {
                fragment.followText.setText(AppUtils.getString(R.string.str_val_Blocked));
            } else if("true".equalsIgnoreCase(fragment.broadcast.requested)){
                fragment.followText.setText(AppUtils.getString(R.string.str_val_request_Sent));
            }else if("true".equalsIgnoreCase(fragment.broadcast.getFollowButtonState())) {
                // A "Presenter" role hides both the report and follow layouts, and any other role
                // shows them.
                if (fragment.role.equalsIgnoreCase("Presenter")) {

                     fragment.reportLayout.setVisibility(View.GONE);
                        fragment.followLayout.setVisibility(View.GONE);

                } else {
                    fragment.reportLayout.setVisibility(View.VISIBLE);
                    fragment.followLayout.setVisibility(View.VISIBLE);
                }
                // This check runs after the role check and sets both layouts again, so the final
                // visibility depends only on whether the current user is the broadcast's author.
                if (App.getPreferences().getUserId().equalsIgnoreCase(fragment.broadcast.getAuthorId())){
                      fragment.reportLayout.setVisibility(View.GONE);
                    fragment.followLayout.setVisibility(View.GONE);
                }else{
                      fragment.reportLayout.setVisibility(View.VISIBLE);
                    fragment.followLayout.setVisibility(View.VISIBLE);
                }
               }
            // A "stop" status means a recording, but a presenter's timeText is left unchanged; any
            // other status, null included, shows the live label.
            if ("stop".equalsIgnoreCase(fragment.broadcast.broadcastStatus)) {
                if (!fragment.role.equalsIgnoreCase("Presenter")) {
                    fragment.timeText.setText(AppUtils.getString(R.string.str_val_Recorded));
                }
            } else {
                fragment.timeText.setText(AppUtils.getString(R.string.str_val_live));
            }

        } catch (JSONException e) {
            // Parse errors are only printed; fields set before the failing key keep their new
            // values.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception exception) {

    }

    @Override
    public void onLoading(boolean isLoading) {

    }
}
