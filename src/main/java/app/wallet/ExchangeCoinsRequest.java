/*
 * Configures an ApiCall with the exchange endpoint and POST, and supplies the user id, access
 * token and coin amount as request headers rather than a body. A null amount is sent as an empty
 * string.
 */
package app.wallet;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST that asks to exchange (withdraw) the given number of coins for money; the request then
 * shows in the withdraw request list as pending.
 */
public class ExchangeCoinsRequest extends ApiCall {

    /**
     * Kept as text; no numeric check is made here.
     */
    public String coins;

    public ExchangeCoinsRequest(String coins) {
        super();
        baseUrl= "https://api.example/lumen/public/user/exchangecoins";
        method= HttpMethod.post;
        this.coins = coins;
    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        // Credentials are read from preferences each time requestHeaders is called.
        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());
        headers.put("coins", coins==null ? "" : coins);

        return headers;
    }
}
