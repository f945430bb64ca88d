/*
 * Describes a POST to the edit_profile endpoint in which the user id and access token come in
 * through the constructor rather than from App.getPreferences(). requestHeaders() maps each
 * profile field to its key and leaves out the picture when none is given.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class EditProfileRequest extends ApiCall
{
    /**
     * The "" initializer covers only profilePic, and the constructor overwrites it with whatever
     * is passed.
     */
    public String userId, accessToken, firstName, lastName, state, country, profilePic="";

    public EditProfileRequest(String userId, String accessToken,
                              String firstName, String lastName,
                              String state, String country,
                              String profilePic)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/edit_profile";
        this.userId = userId;
        this.accessToken = accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.state = state;
        this.country = country;
        this.profilePic = profilePic;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("access_token", accessToken);
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("state", state);
        params.put("country", country);
        // profilePic must not be null here; an empty string leaves the profile_pic key out of the
        // map entirely, while any other value, such as a file name, is sent as is.
        if(!profilePic.equalsIgnoreCase(""))
        {
            params.put("profile_pic", profilePic);
        }
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
