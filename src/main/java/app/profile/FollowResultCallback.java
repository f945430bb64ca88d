/*
 * Handles the server reply to a request sent by FollowClickListener and updates the profile
 * sheet's follow button text and tag. The tag is the state FollowClickListener reads on the next
 * tap: Follw after status 0, UnFollow after status 1, and null after status 2, which makes later
 * taps show a toast instead of sending.
 */
package app.profile;

import org.json.JSONObject;

import app.net.FollowUnfollowBlockRequest;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

public class FollowResultCallback implements ApiCallback
{
    public final ProfileSheetFragment fragment;


    public FollowResultCallback(ProfileSheetFragment fragment)
    {
        this.fragment  = fragment;
    }

    @Override
    public void onSuccess(String jsonStr)
    {
        if(jsonStr == null)
            return;
        if(jsonStr.equals(""))
            return;
        try
        {
            JSONObject jres= new JSONObject(jsonStr);
            // The message toast shows whether or not status is true. A reply without "message" or
            // "status" throws into the catch, and the button is left unchanged.
            AppUtils.showToast(jres.getString("message"));
            if (jres.getString("status").equalsIgnoreCase("true"))
            {
                // optInt returns 0 when the key is absent, so such a reply resets the button to
                // Follow. Any value other than 0, 1 or 2 leaves the text and tag as they were.
                int is_following =jres.optInt("user_follow_status");

                if (is_following ==0)
                {
                    fragment.views.followButton.setText(R.string.str_val_Follow);
                    fragment.views.followButton.setTag(FollowUnfollowBlockRequest.FollowType.Follw);
                } else if (is_following ==1)
                {
                    fragment.views.followButton.setText(R.string.str_broadcast_unfollow);
                    fragment.views.followButton.setTag(FollowUnfollowBlockRequest.FollowType.UnFollow);
                }  else if (is_following ==2)
                {
                    fragment.views.followButton.setText(R.string.str_val_requested);
                    fragment.views.followButton.setTag(null);
                }
            }
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(Exception ex)
    {
        // The button is not touched on error, so its tag still holds the action that failed and
        // the next tap retries it.
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading)
    {

    }
}
