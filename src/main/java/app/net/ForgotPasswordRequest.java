/*
 * Describes a POST to the forgotpassword endpoint carrying only the email given to the
 * constructor; no stored user id or token is read here.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordRequest extends ApiCall
{
    public String email;

    public ForgotPasswordRequest(String email)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/forgotpassword";
        this.email = email;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
