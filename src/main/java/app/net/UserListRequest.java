/*
 * Holds a search keyword, a sort order and a page number, and sends them with the session
 * credentials as GET parameters. The constructor fixes the URL and the method, and requestHeaders
 * builds a fresh map on every call.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * GET for the user list; keyword, page_no, the sort order and the session user id and access token
 * are sent.
 */
public class UserListRequest extends ApiCall
{
    public String keyword;
    public Type sort;
    public String pageNo;

    /**
     * Sort order of the list, sent as "sort": newest accounts first, or most followed first.
     */
    public enum Type
    {
        Latest("latest"),
        Trending("trending");

        Type(String value)
        {
            this.value = value;
        }

        public final String value;
    }

    public UserListRequest(String keyword, Type sort, String pageNo)
    {

        this.baseUrl = "https://api.example/liveplus/lumen/public/user/user_list";
        this.keyword=keyword;
        this.sort = sort;
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        // This call uses the "user_id" key spelling; some requests here pass "userid", so copy the
        // spelling per endpoint.
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // keyword and pageNo are put as given, while a null sort becomes an empty string.
        params.put("keyword", keyword);
        params.put("sort", sort != null ? sort.value : "");
        params.put("page_no", pageNo);
        return params;
    }

    @Override
    public String toString()
    {
        // Adds nothing over the inherited toString.
        return super.toString();
    }
}
