/*
 * Builds a GET call for the user's received-coin details. It sends only the stored user id and
 * access token as headers, taking no other input.
 */
package app.gift.request;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class ReceivedCoinDetailsRequest extends ApiCall {

    public ReceivedCoinDetailsRequest() {
        super();
        baseUrl= "https://api.example/lumen/public/user/receivedcoindetails";
        method= HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Both values are read from preferences each time headers are built, not at construction.
        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());
        return headers;
    }
}
