/*
 * Carries a group name, a member list and a group id into a POST together with the session
 * credentials. The constructor fixes the URL and the method, and requestHeaders turns every null
 * field into an empty string.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST that creates a group (empty groupId), renames one (empty members) or adds members to one.
 * Members are a comma-separated list of user ids.
 */
public class CreateGroupRequest extends ApiCall
{
    public String groupName;
    public MemberType memberType;
    public String members;
    public String groupId;

    /**
     * Sent as "type": what the member ids name.
     */
    public enum MemberType
    {
        /**
         * This is the only constant, so name() always yields "users" for the type parameter.
         */
        users
    }

    public CreateGroupRequest(String groupName, MemberType memberType, String members, String groupId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/create_group";
        this.groupName = groupName;
        this.memberType = memberType;
        this.members = members;
        this.groupId = groupId;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("group_name", groupName != null ? groupName : "");
        // name() sends the constant's Java name, so renaming the constant changes the value sent,
        // and a null memberType falls back to users.
        params.put("type", (memberType == null ? MemberType.users : memberType).name());
        params.put("members", members != null ? members : "");
        params.put("group_id", groupId != null ? groupId : "");
        return params;
    }
}
