/*
 * Describes a GET to the same broadcast home endpoint as HomeBroadcastRequest, but with a
 * caller-chosen hashtag and search type and no is_home_search flag. The SearchType enum maps each
 * kind of search to the string code sent as "type".
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SearchRequest extends ApiCall
{
    public String keyword;
    public String hashtag;
    public SearchType searchType;
    public String pageNo;

    public enum SearchType
    {
        broadcast("1"),
        people("2"),
        liveBroadcast("3");

        private SearchType(String value)
        {
            this.value = value;
        }

        public final String value;
    }

    public SearchRequest(String keyword, String hashtag, SearchType searchType,String pageNo)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/home";
        this.keyword = keyword;
        this.hashtag = hashtag;
        this.searchType = searchType;
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("keyword", keyword);
        params.put("hashtag", hashtag);
        // A null searchType falls back to liveBroadcast, so type is then "3"; a set value is used
        // as is, e.g. people sends "2".
        params.put("type", "" + ((searchType == null) ? SearchType.liveBroadcast : searchType).value);
        params.put("page_no", pageNo);

        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
