/*
 * Collects the broadcast settings in public fields, which the caller sets after the no-argument
 * constructor. requestHeaders then turns them into POST parameters along with the session
 * credentials. Every field is optional: nulls become empty strings, and a missing castType falls
 * back to singleVideo.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import app.types.AudienceType;
import app.types.CastType;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST that starts a new broadcast of the signed-in user. The reply carries the new broadcast_id.
 * Set the fields before sending; extraInfo holds the invited user ids (comma-separated) and
 * groupId the invited group when the audience is not public.
 */
public class BroadcastRequest extends ApiCall
{
    public AudienceType audience;
    public String latitude;
    public String longitude;
    public String description;
    public String extraInfo;
    public String groupId;
    public CastType castType;

    public BroadcastRequest()
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/create";
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("audience", audience != null ? audience.value : "");
        params.put("latitude", latitude != null ? latitude : "");
        params.put("longitude", longitude != null ? longitude : "");
        // The description field is sent under the broadcast_name key.
        params.put("broadcast_name", description != null ? description : "");
        params.put("user_ids", extraInfo != null ? extraInfo : "");
        params.put("group_id", groupId != null ? groupId : "");
        // For example, leaving castType null sends CastType.singleVideo.value as presenter_type.
        params.put("presenter_type", (castType == null ? CastType.singleVideo : castType).value);
        return params;
    }
}
