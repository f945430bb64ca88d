/*
 * Builds a POST call that records a completed purchase for the user. It sends the package id,
 * product identifier and transaction detail given to the constructor as headers, along with the
 * stored user id and access token.
 */
package app.gift.request;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SaveTransactionRequest extends ApiCall {

    public String packageId=null;
    public String productIdentifier=null;
    public String transactionDetail=null;

    public SaveTransactionRequest(String packageId,String productIdentifier, String transactionDetail) {
        super();
        baseUrl= "https://api.example/lumen/public/user/savetransaction";
        method= HttpMethod.post;
        this.packageId = packageId;
        this.productIdentifier = productIdentifier;
        this.transactionDetail = transactionDetail;

    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());
        // A null value becomes an empty string, so all three keys are always present in the map.
        headers.put("package_id", packageId==null ? "" : packageId);
        headers.put("product_identifier",productIdentifier==null ? "" : productIdentifier);
        headers.put("transaction_detail",transactionDetail==null ? "" : transactionDetail);
        // The status is fixed, so this request can only report completed transactions.
        headers.put("transaction_status","completed");
        return headers;
    }
}
