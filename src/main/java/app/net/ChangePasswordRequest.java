/*
 * Builds a POST to the change_password endpoint that carries the stored user id and access token
 * together with the old and new passwords. requestHeaders() reads the login state from
 * App.getPreferences() each time it runs, not when the object is made.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends ApiCall
{
    public String oldPassword, newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/change_password";
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        // The key here is "userid" with no underscore, while several other requests in this
        // package send "user_id".
        params.put("userid", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
