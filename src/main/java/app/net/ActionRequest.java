/*
 * Builds one POST to the broadcast action endpoint. The constructor fixes the URL and the method,
 * and requestHeaders turns the fields into the parameter map that ApiCall sends. Only action is
 * required; broadcastId, comment and likeCount may be null and are then sent as empty strings.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST of one action on a broadcast: like, comment, stop, view, live check or delete. The id may
 * also be a share link ending in the broadcast id. COMMENTS answers with comment_id, IS_LIVE with
 * is_live ("true"/"false").
 */
public class ActionRequest extends ApiCall
{
    /**
     * Must not be null, because requestHeaders reads action.code without a check.
     */
    public ActionType action;
    public String broadcastId;
    public String comment;
    public String likeCount;

    /**
     * Code is the number sent as "type".
     */
    public enum ActionType
    {
        /**
         * These numbers are sent as they are in the "type" parameter, so reordering the constants
         * changes nothing, but changing a code changes what is sent.
         */
        LIKE(1),
        COMMENTS(2),
        STOP(3),
        VIEWS(4),
        IS_LIVE(5),
        DELETE(6);

        ActionType(int code)
        {
            this.code = code;
        }

        public final int code;
    }

    public ActionRequest(ActionType action, String broadcastId, String comment, String likeCount)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/action";
        this.action = action;
        this.broadcastId = broadcastId;
        this.comment = comment;
        this.likeCount = likeCount;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // Prefixing an empty string turns the int into its decimal text; for example, DELETE is
        // sent as "6".
        params.put("type", "" + action.code);
        params.put("broadcast_id", broadcastId != null ? broadcastId : "");
        params.put("comment", comment != null ? comment : "");
        params.put("like_count", likeCount != null ? likeCount : "");
        return params;
    }
}
