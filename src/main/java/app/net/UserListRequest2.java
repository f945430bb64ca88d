package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * GET for the user list; only keyword, page_no, a constant empty sort and whatever the a_2.a call
 * adds are sent.
 */
public class UserListRequest2 extends ApiCall
{
    public String keyword;
    public String pageNo;

    // sort is accepted but not sent; the request always sends an empty sort
    public UserListRequest2(String keyword, String sort, String pageNo)
    {

        this.baseUrl = "https://api.example/liveplus/lumen/public/user/user_list";
        this.keyword=keyword;

        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        // This call uses the "user_id" key spelling; some requests here pass "userid", so copy the
        // spelling per endpoint.
        c.b.b.a.a_2.a(params, "user_id", "access_token");
        params.put("keyword", keyword);
        params.put("sort", "");
        params.put("page_no", pageNo);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
