/*
 * Configures an ApiCall for the save-bank-details endpoint with POST, and passes every detail,
 * along with the user id and access token, as request headers. The same eight values go out
 * whatever the type, so the server receives both the bank and the PayPal fields on each save.
 */
package app.wallet;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST that stores the payout details: type 1 is a bank account, 2 PayPal. A null field is sent as
 * an empty string.
 */
public class SaveBankDetailsRequest extends ApiCall {

    public final int type;
    /**
     * Final, so each request instance carries one fixed set of details.
     */
    public final String holderName, accountNumber, bankName, branchCode, ifscCode, routingNumber, paypalEmail;

    public SaveBankDetailsRequest(int type, String holderName, String accountNumber, String bankName, String branchCode, String ifscCode, String routingNumber, String paypalEmail) {
        super();
        baseUrl= "https://api.example/lumen/public/user/savebankdetails";
        method= HttpMethod.post;
        this.type = type;
        this.holderName = holderName;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
        this.branchCode = branchCode;
        this.ifscCode = ifscCode;
        this.routingNumber = routingNumber;
        this.paypalEmail = paypalEmail;
    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());
        // Sent as decimal text, "1" or "2".
        headers.put("type", String.valueOf(type));
        headers.put("holder_name", holderName == null ? "" : holderName);
        headers.put("account_number", accountNumber == null ? "" : accountNumber);
        headers.put("bank_name", bankName == null ? "" : bankName);
        headers.put("branch_code", branchCode == null ? "" : branchCode);
        headers.put("ifsc_code", ifscCode == null ? "" : ifscCode);
        headers.put("routing_number", routingNumber == null ? "" : routingNumber);
        headers.put("paypal_email", paypalEmail == null ? "" : paypalEmail);
        return headers;
    }
}
