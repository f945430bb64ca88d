/*
 * Describes a GET for one page of the user notifications endpoint, sending the stored user id and
 * access token with the page number passed to the constructor.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class NotificationsRequest extends ApiCall
{
    public String pageNo;

    public NotificationsRequest(String pageNo)
    {

        this.baseUrl = "https://api.example/liveplus/lumen/public/user/notifications";

        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // pageNo is a string as passed, e.g. "1", and is not checked or converted here.
        params.put("page_no", pageNo);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
