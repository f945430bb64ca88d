/*
 * Builds a GET that carries the session credentials and the requested user id under member_id. The
 * constructor fixes the URL and the method, and a null id becomes an empty string.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of one user's profile; an empty userId asks for the signed-in user's own profile.
 */
public class ProfileRequest extends ApiCall
{
    public String userId;

    public ProfileRequest(String userId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/profile";
        this.userId = userId;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("member_id", userId != null ? userId : "");
        return params;
    }
}
