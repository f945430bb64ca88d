/*
 * Describes a POST to the user oauth endpoint for an external-account login, sending the account
 * id and platform, profile details and the stored device token. The no-argument constructor sets
 * only the URL and method, leaving the fields for the caller to assign; requestHeaders() then
 * cleans the values so most keys carry a string even when a field is null.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import app.types.LoginPlatform;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SocialLoginRequest extends ApiCall
{

    public String authId;
    /**
     * Defaults to facebook, and requestHeaders() also sends facebook if this is set to null.
     */
    public LoginPlatform authType =LoginPlatform.facebook;
    public String firstName;
    public String lastName;
    public String username;
    public String email;
    public String state;
    public String country;
    public String profilePic;

    public SocialLoginRequest()
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/oauth";
        this.method = HttpMethod.post;
    }

    public SocialLoginRequest(String authId, LoginPlatform authType, String firstName, String lastName, String username, String email, String state, String country, String profilePic)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/oauth";
        this.method = HttpMethod.post;
        this.authId = authId;
        this.authType = authType;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.email = email;
        this.state = state;
        this.country = country;
        this.profilePic = profilePic;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("auth_id", authId);
        // name() sends the constant's own name, e.g. LoginPlatform.facebook gives "facebook".
        params.put("auth_type", ((authType == null)? LoginPlatform.facebook : authType).name());
        // A null, empty or literal "null" name in any letter case, such as "NULL", becomes "".
        params.put("first_name", firstName != null && !firstName.isEmpty() && !firstName.equalsIgnoreCase("null")? firstName : "");
        params.put("last_name", lastName != null && !lastName.isEmpty() && !lastName.equalsIgnoreCase("null")? lastName : "");
        // Spaces are removed, so "Ann Lee" is sent as "AnnLee"; authId and email are not cleaned
        // and may go in as null.
        params.put("username", username != null? username.replace(" ", "") : "");
        params.put("email", email);
        params.put("state", state != null? state : "");
        params.put("country", country != null? country : "");
        params.put("profile_pic", profilePic != null? profilePic : "");
        params.put("device_token", App.getPreferences().getDeviceToken());
        params.put("device_type", "android");
        return params;
    }
}
