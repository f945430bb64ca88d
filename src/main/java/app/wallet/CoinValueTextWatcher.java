/*
 * Turns the coin amount typed on the exchange screen into a live dollar estimate in the holder's
 * value text, using the coin rate stored in preferences. Only onTextChanged does any work; the
 * other two callbacks are empty.
 */
package app.wallet;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.text.DecimalFormat;

public class CoinValueTextWatcher implements TextWatcher {
    public final ExchangeFragment.ExchangeViewHolder holder;

    public CoinValueTextWatcher(ExchangeFragment.ExchangeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String coinStr = s.toString();
        if(!TextUtils.isEmpty(coinStr)) {
            // Text that fails to parse, such as "." alone, is logged and leaves the amount at 0,
            // so the estimate shows 0 instead of clearing.
            float coinAmt = 0;
            try {
                coinAmt = Float.parseFloat(coinStr);
            } catch(Exception e) {
                e.printStackTrace();
            }

            float coinValue = App.getPreferences().getCoinValue();
            float value = coinAmt * coinValue;
            // The pattern keeps at most three decimals and drops trailing zeros; for example, 12
            // coins at a rate of 0.05 shows as 0.6.
            DecimalFormat decimalFormat = new DecimalFormat("#######.###");
            holder.coinValueText.setText(AppUtils.getString(R.string.str_the_coin_equal) + " " + AppUtils.getString(R.string.Usd) + decimalFormat.format(value));
        } else {
            holder.coinValueText.setText("1 " + AppUtils.getString(R.string.str_coin) + " = " + App.getPreferences().getCoinValue() + " usd");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
