/*
 * Builds a GET call for the user's received gifts. The page and sort order are sent as headers
 * together with the stored user id and access token.
 */
package app.gift.request;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class ReceivedGiftListRequest extends ApiCall {

    public int page=0;
    public String order=null;

    public ReceivedGiftListRequest(int page, String order) {
        super();
        baseUrl= "https://api.example/lumen/public/user/receivedgiftlists";
        method= HttpMethod.get;
        this.page = page;
        this.order=order;
    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());

        // page_no is added only when page is above zero.
        if(page>0) {
            headers.put("page_no", String.valueOf(page<=0 ? 1 : page));
        }

        // Unlike page, order is always present: a null order is sent as an empty string.
        headers.put("order", order==null ? "" : order);
        return headers;
    }
}
