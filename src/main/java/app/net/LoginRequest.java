/*
 * Describes a POST to the user login endpoint that sends the typed username and password together
 * with the stored device token and the fixed platform value "android".
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends ApiCall
{
    public String username;
    public String password;

    public LoginRequest(String username, String password)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/login";
        this.username = username;
        this.password = password;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        // A null username or password is sent as an empty string rather than null, so both keys
        // always hold a string.
        params.put("username", username != null? username : "");
        params.put("password", password != null? password : "");
        params.put("device_token", App.getPreferences().getDeviceToken());
        params.put("device_type", "android");
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
