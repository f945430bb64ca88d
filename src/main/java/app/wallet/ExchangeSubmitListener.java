/*
 * Validates an exchange request from the coin input and, if it passes, sends it with
 * ExchangeCoinsRequest. The checks run in this order: non-empty input, a saved account number or
 * PayPal email, an amount not below the minimum, and an amount not above the balance. The first
 * check that fails shows a toast and stops. On a successful response the local coin balance is
 * reduced and the input is cleared; onLoading locks the form and shows the progress bar while the
 * call runs.
 */
package app.wallet;

import android.text.TextUtils;
import android.view.View;

import app.net.callback.ApiCallback;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

import org.json.JSONObject;

public class ExchangeSubmitListener implements View.OnClickListener {
    public final ExchangeFragment.ExchangeViewHolder holder;

    public ExchangeSubmitListener(ExchangeFragment.ExchangeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A null Editable is treated as empty input, which the first check below rejects.
        String coinAmtStr = (holder.coinInput.getText() != null) ? holder.coinInput.getText().toString() : "";
        float minWithdraw = App.getPreferences().getMinBalance();
        float coinBalance = 0;
        try {
            coinBalance = App.getPreferences().getCoins();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Unparseable text is logged and leaves amount at 0. It still passes the emptiness check,
        // so it is then compared to the minimum as 0.
        float amount = 0;
        try {
            amount = Float.parseFloat(coinAmtStr);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Emptiness is tested on the raw string, so for empty input the parse failure above is
        // only logged.
        if(TextUtils.isEmpty(coinAmtStr)) {
            AppUtils.showToast(R.string.enter_withdrawal_coin);
        } else if(!(!TextUtils.isEmpty(App.getPreferences().getAccountNumber()) || !TextUtils.isEmpty(AppPreferences.prefs.getString("paypal_email", "")))) {
            // no bank details and no PayPal e-mail yet: open the bank info screen first
            HomeActivity.replaceFragment(holder.fragment.getParentFragmentManager(), new BankInfoFragment() , R.id.mainMenuContainer );
            AppUtils.showToast(R.string.msg_fill_bank_info);
            AppUtils.hideKeyboard(holder.coinInput);
        } else if (!(amount < minWithdraw)) {
            if (!(amount > coinBalance)) {
                // The request carries the raw input text, not the parsed float.
                new ExchangeCoinsRequest(holder.coinInput.getText().toString()).execute(new ApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        boolean status= false;
                        String message = "";
                        if(result!=null && !result.equals("")){
                            try {
                                JSONObject json=new JSONObject(result);
                                // A missing status counts as failure; message stays empty unless
                                // status_message is present.
                                status=json.has("status") && json.getBoolean("status");
                                if(json.has("status_message")){
                                    message=json.getString("status_message");
                                }

                                if(status){
                                    AppUtils.showToast(message);
                                    // The new balance is the stored coins minus the input parsed
                                    // as a whole number; for example, a balance of 500 and an
                                    // input of 120 stores 380.
                                    int balance = App.getPreferences().getCoins();
                                    int coinValue = 0;
                                    try {
                                        coinValue = Integer.parseInt(holder.coinInput.getText().toString());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    App.getPreferences().setCoins(balance - coinValue);
                                    // Clears the field through the fragment's current holder
                                    // rather than the captured one.
                                    holder.fragment.exchangeHolder.coinInput.setText("");
                                }else{
                                    AppUtils.showToast(message);
                                }


                            } catch (Exception e) {
                                // Malformed JSON is only logged, so no toast is shown in that
                                // case.
                                e.printStackTrace();
                            }}
                    }

                    @Override
                    public void onError(Exception e) {
                        // Transport errors show only a generic retry toast.
                        AppUtils.showToast(R.string.str_toast_please_try_again);
                    }

                    @Override
                    public void onLoading(boolean isLoading) {
                        // The input and button are disabled while loading, so the amount cannot be
                        // changed or submitted again during the request.
                        holder.submitButton.setEnabled(!isLoading);
                        holder.coinInput.setEnabled(!isLoading);
                        if(isLoading) {
                            holder.fragment.exchangeHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }



                });
            } else {
                AppUtils.showToast(R.string.str_coin_exeed_error);
            }
        } else {
            // Chooses the singular or plural coin word from the whole-number minimum: 1 gives
            // "coin" and 50 gives "coins".
            String coinStr = AppUtils.getString((App.getPreferences().getMinBalanceWhole() == 1) ? R.string.str_coin : R.string.str_coins).toLowerCase();
            AppUtils.showToast(AppUtils.getString(R.string.str_min_withdraw_limit) + " " + App.getPreferences().getMinBalanceWhole()  + " " + coinStr + "!");

        }
    }
}
