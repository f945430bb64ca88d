/*
 * Builds a POST with the session credentials and one notification id. requestHeaders sends a null
 * id as an empty string rather than leaving the key out.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST that marks one notification of the signed-in user as read (opened from the list or from
 * a push).
 */
public class ReadNotificationRequest extends ApiCall
{
    public String notificationId;

    public ReadNotificationRequest(String notificationId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/read_notification";
        this.notificationId = notificationId;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("notification_id", notificationId != null ? notificationId : "");
        return params;
    }
}
