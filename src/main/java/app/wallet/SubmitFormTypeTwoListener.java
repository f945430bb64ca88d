/*
 * Click handler that reads the seven bank info inputs and passes them to
 * BankInfoFragment.submitBankInfo with form type 2. The order is account name, account number,
 * bank name, branch, bank code, address and PayPal email.
 */
package app.wallet;

import android.view.View;

public class SubmitFormTypeTwoListener implements View.OnClickListener {

    public final BankInfoFragment.BankInfoHolder holder;

    public SubmitFormTypeTwoListener(BankInfoFragment.BankInfoHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        BankInfoFragment.submitBankInfo(holder.outer, 2, holder.accountNameInput.getText().toString(), holder.accountNumberInput.getText().toString(), holder.bankNameInput.getText().toString(), holder.branchNameInput.getText().toString(), holder.bankCodeInput.getText().toString(), holder.bankAddressInput.getText().toString(), holder.paypalEmailInput.getText().toString());

    }
}
