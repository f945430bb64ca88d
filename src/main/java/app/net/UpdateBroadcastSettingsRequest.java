/*
 * Describes a POST to update_broadcast_settings that carries three optional on/off settings for
 * the stored user. requestHeaders() turns each Boolean into a string and records it in the
 * matching Value field before putting it in the map, so those fields hold the last sent values.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class UpdateBroadcastSettingsRequest extends ApiCall
{
    public Boolean notify, privateFlag,autoGroupInvite;
    /**
     * Overwritten on every requestHeaders() call, so a value assigned before that has no effect on
     * what is sent.
     */
    public String notifyValue;
    public String privateValue;
    public String autoGroupInviteValue;

    public UpdateBroadcastSettingsRequest(Boolean notify, Boolean privateFlag, Boolean autoGroupInvite)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/update_broadcast_settings";
        this.notify = notify;
        this.privateFlag = privateFlag;
        this.autoGroupInvite = autoGroupInvite;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("userid", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // null is sent as an empty value, true as "1", false as "0"
        if(notify == null) { notifyValue = ""; }
        else if(notify) { notifyValue = "1"; }
        else if(!notify) { notifyValue = "0"; }
        // For the constructor arguments (true, false, null) the map gets is_notify "1", is_private
        // "0" and is_auto_group_invite "".
        params.put("is_notify", notifyValue);
        if(privateFlag == null) { privateValue = ""; }
        else if(privateFlag) { privateValue = "1"; }
        else if(!privateFlag) { privateValue = "0"; }
        params.put("is_private", privateValue);
        if(autoGroupInvite == null) { autoGroupInviteValue = ""; }
        else if(autoGroupInvite) { autoGroupInviteValue = "1"; }
        else if(!autoGroupInvite) { autoGroupInviteValue = "0"; }
        params.put("is_auto_group_invite", autoGroupInviteValue);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
