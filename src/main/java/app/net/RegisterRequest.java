/*
 * Carries the sign-up form in fields set by the constructor and turns them into POST parameters.
 * Unlike the other requests here, it sends no user id or access token. It adds the stored device
 * token and a fixed device type, and every form field that is null is sent as an empty string.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST that signs up a new account with a password; the reply is the same as a login's.
 */
public class RegisterRequest extends ApiCall
{
    public String firstName;
    public String lastName;
    public String username;
    public String email;
    public String password;
    public String country;
    public String state;
    public String profilePic;

    public RegisterRequest(String firstName, String lastName, String username, String email, String password, String country, String state, String profilePic)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/register";
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.email = email;
        this.password = password;
        this.country = country;
        this.state = state;
        this.profilePic = profilePic;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName != null ? firstName : "");
        params.put("last_name", lastName != null ? lastName : "");
        params.put("username", username != null ? username : "");
        params.put("email", email != null ? email : "");
        params.put("password", password != null ? password : "");
        params.put("country", country != null ? country : "");
        params.put("state", state != null ? state : "");
        params.put("profile_pic", profilePic != null ? profilePic : "");
        // Read from preferences when the parameters are built, so the value stored at that moment
        // is sent, and it has no null guard, unlike the form fields.
        params.put("device_token", App.getPreferences().getDeviceToken());
        params.put("device_type", "android");
        return params;
    }
}
