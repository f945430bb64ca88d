/*
 * Model of one past withdraw request, built from a server JSON object by fromJson. Each field is
 * read separately, so a missing or malformed value leaves only that field null instead of failing
 * the whole parse. The two getters turn null text into empty strings for display, and selected is
 * never set from JSON.
 */
package app.wallet;

import org.json.JSONObject;

public class WithdrawRequest  {
    public String withdrawId;
    public Integer withdrawCoins;
    public Float withdrawAmount;
    public WithdrawStatus status;
    public String cancelledMsg;
    public String createdDate;

    public boolean selected = false;

    public static final WithdrawRequest fromJson(JSONObject json) {
        WithdrawRequest req = new WithdrawRequest();
        try {
            req.withdrawId = (json.has("withdraw_id")) ? json.getString("withdraw_id") : null;

            // Numeric values are read as strings. A missing key gives null, parseInt then throws,
            // and withdrawCoins stays null; withdrawAmount below is handled the same way with
            // parseFloat.
            String coinStr = (json.has("withdraw_coins")) ? json.getString("withdraw_coins") : null;
            try {
                req.withdrawCoins = Integer.parseInt(coinStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String amtStr = (json.has("withdraw_amount")) ? json.getString("withdraw_amount") : null;
            try {
                req.withdrawAmount = Float.parseFloat(amtStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String statusStr = (json.has("withdraw_status")) ? json.getString("withdraw_status") : null;
            try {
                // valueOf needs an exact name match: "pending" works, but "Pending" or a missing
                // key leaves status null, and the adapter then displays it as pending.
                req.status = WithdrawStatus.valueOf(statusStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            req.cancelledMsg = (json.has("cancelled_msg")) ? json.getString("cancelled_msg") : null;
            req.createdDate = (json.has("withdraw_created")) ? json.getString("withdraw_created") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return req;
    }



    public String getCreatedDate() {
        // Returning an empty string lets the adapter hide the date row with isEmpty().
        return (createdDate == null) ? "" : createdDate;
    }

    public String getCancelledMsg() {
        return (cancelledMsg == null) ? "" : cancelledMsg;
    }

    @Override
    public String toString() {
        return "WithdrawReqItem{" +
                "withdrawId='" + withdrawId + '\'' +
                ", withdrawCoins=" + withdrawCoins +
                ", withdrawAmount=" + withdrawAmount +
                ", status=" + status +
                ", cancelledMsg='" + cancelledMsg + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", selected=" + selected +
                '}';
    }

    /**
     * The lowercase constant names must match the server's status strings exactly for valueOf to
     * succeed.
     */
    public enum WithdrawStatus {
        pending, cancelled, approved
    }
}
