/*
 * Builds the payout-details screen. onCreateView inflates the layout into a BankInfoHolder, which
 * fills every field from AppPreferences; it then wires the tab switches, the submit buttons and
 * back, and shows one tab according to the stored type. submitBankInfo validates the chosen form
 * and sends SaveBankDetailsRequest. On a true status it writes the same values to the preference
 * slots the holder reads from, so reopening the screen shows what was last saved. The holder is
 * shared with the request callback, which drives its progress view.
 */
package app.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.net.callback.ApiCallback;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import org.json.JSONObject;

/**
 * Payout details: tab one is the bank account form, tab two the PayPal e-mail. The forms start
 * with the stored details; a successful submit stores the sent details and closes the screen.
 */
public class BankInfoFragment extends Fragment {

    /**
     * Set in onCreateView; onPause and the request callback both read it, so they assume the view
     * has been created.
     */
    public BankInfoHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new BankInfoHolder(inflater.inflate(R.layout.wallet_bank_info_fragment, container, false));
        holder.rootView.findViewById(R.id.txtTabBank).setOnClickListener(new SwitchToTabOneListener(holder));
        holder.rootView.findViewById(R.id.txtTabPaypal).setOnClickListener(new SwitchToTabTwoListener(holder));
        holder.rootView.findViewById(R.id.btnSubmitBank).setOnClickListener(new SubmitFormTypeOneListener(holder));
        holder.rootView.findViewById(R.id.btnSubmitPaypal).setOnClickListener(new SubmitFormTypeTwoListener(holder));
        // Back pops this screen off the parent manager's back stack.
        holder.rootView.findViewById(R.id.icBack).setOnClickListener(view -> getParentFragmentManager().popBackStack());
        // the PayPal tab first when PayPal is the stored payout type
        (App.getPreferences().getType().equals("2") ? holder.tabOneLayout : holder.tabTwoLayout).setVisibility(View.GONE);
        return holder.rootView;
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before pausing, using the root view's window token.
        AppUtils.hideKeyboard(holder.rootView);
        super.onPause();
    }

    /**
     * Type 1 needs holder name, account number and bank name, type 2 a valid e-mail; otherwise a
     * toast tells what is missing and nothing is sent.
     */
    public static void submitBankInfo(final BankInfoFragment fragment, final int type, final String accountName, final String accountNumber, final String bankName, final String branchName, final String bankCode, final String bankAddress, final String paypalEmail) {
        // Example: type 1 with an empty bank name stops here, while branch, code and address may
        // be empty. Type 2 skips this check.
        if (type == 1 && (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountNumber) || TextUtils.isEmpty(bankName))) {
            AppUtils.showToast(R.string.wallet_fill_bank_fields);
            return;
        }
        // A null or malformed e-mail fails isValidEmail; type 1 never checks the e-mail field.
        if (type == 2 && !AppUtils.isValidEmail(paypalEmail)) {
            AppUtils.showToast(R.string.wallet_enter_paypal_email);
            return;
        }
        // All eight values are passed to the request whatever the type.
        new SaveBankDetailsRequest(type, accountName, accountNumber, bankName, branchName, bankCode, bankAddress, paypalEmail).execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server's message is shown for both success and failure; an empty message
                    // shows nothing.
                    AppUtils.showToast(json.optString("status_message"));
                    // optBoolean also accepts the string "true". A missing status counts as false
                    // and leaves both the preferences and the screen unchanged.
                    if (json.optBoolean("status")) {
                        AppPreferences prefs = App.getPreferences();
                        // Stored as "1" or "2", the string onCreateView compares against to choose
                        // the visible tab.
                        prefs.setType(String.valueOf(type));
                        prefs.setHolderName(accountName);
                        prefs.setAccountNumber(accountNumber);
                        prefs.setBankName(bankName);
                        // Branch name, bank code and address go into the branch, IFSC and routing
                        // slots, the same slots the holder reads those fields from.
                        prefs.setBranchCode(branchName);
                        prefs.setIfscCode(bankCode);
                        prefs.setRoutingNumber(bankAddress);
                        prefs.setPaypalEmail(paypalEmail);
                        // Only a successful save closes the screen; the fragment passed in pops
                        // itself once the response arrives.
                        fragment.getParentFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    // A response that isn't JSON is only logged, so no toast is shown and nothing
                    // is stored.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean show) {
                // Uses the holder set in onCreateView to show the progress view while the request
                // runs.
                fragment.holder.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The form's views, filled from the stored details.
     */
    public class BankInfoHolder {
        /**
         * Being an inner class, each holder belongs to exactly one fragment instance.
         */
        public final BankInfoFragment outer = BankInfoFragment.this;
        public final View rootView;
        public final View tabOneLayout;
        public final View tabTwoLayout;
        public final View progressView;
        public final EditText accountNameInput;
        public final EditText accountNumberInput;
        public final EditText bankNameInput;
        public final EditText branchNameInput;
        public final EditText bankCodeInput;
        public final EditText bankAddressInput;
        public final EditText paypalEmailInput;

        public BankInfoHolder(View view) {
            this.rootView = view;
            this.tabOneLayout = view.findViewById(R.id.tabOneLayout);
            this.tabTwoLayout = view.findViewById(R.id.tabTwoLayout);
            this.progressView = view.findViewById(R.id.progress);
            this.accountNameInput = view.findViewById(R.id.etxtAccountName);
            this.accountNumberInput = view.findViewById(R.id.etxtAccountNumber);
            this.bankNameInput = view.findViewById(R.id.etxtBankName);
            this.branchNameInput = view.findViewById(R.id.etxtBranchName);
            this.bankCodeInput = view.findViewById(R.id.etxtBankCode);
            this.bankAddressInput = view.findViewById(R.id.etxtBankAddress);
            this.paypalEmailInput = view.findViewById(R.id.etxtPaypalEmail);

            // Every field is prefilled from the same preference slot that submitBankInfo writes,
            // so the values round-trip between saves.
            AppPreferences prefs = App.getPreferences();
            accountNameInput.setText(prefs.getHolderName());
            accountNumberInput.setText(prefs.getAccountNumber());
            bankNameInput.setText(prefs.getBankName());
            branchNameInput.setText(prefs.getBranchCode());
            bankCodeInput.setText(prefs.getIfscCode());
            bankAddressInput.setText(prefs.getRoutingNumber());
            paypalEmailInput.setText(prefs.getPaypalEmail());
            // Progress starts hidden; the request's onLoading toggles it.
            progressView.setVisibility(View.GONE);
        }
    }
}
