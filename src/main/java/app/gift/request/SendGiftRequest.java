/*
 * Builds a POST call that sends a gift to one or more receivers. Callers fill the public fields
 * after construction, and the header map is built from them when requested.
 */
package app.gift.request;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SendGiftRequest extends ApiCall {

    public SendGiftRequest() {
        super();
        baseUrl= "https://api.example/lumen/public/user/sendgift";
        method= HttpMethod.post;
    }

    public String receiverIds=null, giftId=null;

    /**
     * Clamps the count to zero or above, so for example -3 reads as 0.
     */
    public int getSentCount() {
        return count<=0 ? 0 : count;
    }

    public int count=0;


    public String broadcastId=null;

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());
        headers.put("receiver_ids", receiverIds==null ? "" : receiverIds);
        headers.put("gift_id", giftId==null ? "" : giftId);
        // A count that is not positive becomes an empty sent_count rather than "0".
        headers.put("sent_count", getSentCount()>0 ? ""+getSentCount() : "");
        // Passed without the empty-string fallback the fields above get, so a null id stays null
        // in the map.
        headers.put("broadcast_id", broadcastId);
        headers.put("transaction_status","completed");

        return headers;
    }
}
