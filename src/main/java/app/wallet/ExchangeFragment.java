/*
 * Builds the coin exchange screen. It inflates the layout into an ExchangeViewHolder, fills in the
 * title, available balance and rate line, and attaches the input watcher and the back and submit
 * listeners to that holder. The holder is kept in exchangeHolder, and the listeners get back to it
 * and to the fragment manager through holder.fragment. The keyboard is hidden when the fragment
 * pauses.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.types.ItemCheckCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;

public class ExchangeFragment extends Fragment {
    /**
     * Set in onCreateView; onPause and the submit callback read it, so both depend on onCreateView
     * having run first.
     */
    public ExchangeViewHolder exchangeHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        exchangeHolder = new ExchangeViewHolder(inflater.inflate(R.layout.wallet_tools_exchange_frag, container, false));
        ExchangeViewHolder holder = exchangeHolder;



        holder.titleText.setText(R.string.str_tot_received_coins);
        // Initial rate text; CoinValueTextWatcher writes this same format back whenever the input
        // is emptied.
        holder.coinValueText.setText("1 " + AppUtils.getString(R.string.str_coin) + " = " + App.getPreferences().getCoinValue()  + " usd");
        holder.coinInput.addTextChangedListener(new CoinValueTextWatcher(holder));
        holder.backButton.setOnClickListener(new NavigateBackListener(holder));
        holder.submitButton.setOnClickListener(new ExchangeSubmitListener(holder));

        return exchangeHolder.rootView;
    }


    @Override
    public void onPause() {
        // Hides the keyboard before the fragment leaves the foreground, so it does not stay open
        // over the next screen.
        AppUtils.hideKeyboard(exchangeHolder.rootView);
        super.onPause();
    }


    /**
     * Holder for relevant view
     */
    public class ExchangeViewHolder implements ItemCheckCallback {
        /**
         * Each view reference is looked up once in the constructor. The holder also keeps a
         * reference to the enclosing fragment, so listeners that receive only the holder can still
         * reach the fragment and its views.
         */
        public final android.view.View backButton;
        public final TextView titleText;
        public final TextView availableText;
        public final TextView submitButton;
        public final CompatEditText coinInput;
        public final TextView coinValueText;
        public final View progressBar;

        public final View rootView;

        // owning fragment, used by the listeners attached to this holder
        public final ExchangeFragment fragment = ExchangeFragment.this;

        /**
         * The available-balance text is filled from preferences once, here at construction.
         */
        public ExchangeViewHolder(View view) {
            this.rootView = view;
            this.backButton = view.findViewById(R.id.icBack);
            this.titleText = (TextView)view.findViewById(R.id.txtTitleCoins);
            this.availableText = (TextView)view.findViewById(R.id.txtAvailCoins);
            this.submitButton = (TextView)view.findViewById(R.id.exchangeCoinSubmit);
            this.coinInput = (CompatEditText)view.findViewById(R.id.etxtExchangeCoin);
            this.coinValueText = (TextView)view.findViewById(R.id.txtCoinValue);
            this.progressBar = view.findViewById(R.id.progress);
            availableText.setText(String.valueOf(App.getPreferences().getCoins()));
        }

        /**
         * Casts the clicked object to ExchangeItem; an object of any other type throws
         * ClassCastException.
         */
        @Override
        public void onItemClick(Object obj, int idx,  Object[] args) {
            ExchangeItem item=(ExchangeItem)obj;
        }

    }


}
