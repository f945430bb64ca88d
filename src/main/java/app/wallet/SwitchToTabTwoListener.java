/*
 * Hides the first tab layout of the bank info holder and shows the second. SwitchToTabOneListener
 * does the reverse, so after either click only one tab is visible.
 */
package app.wallet;

import android.view.View;

public class SwitchToTabTwoListener implements View.OnClickListener {

    public final BankInfoFragment.BankInfoHolder holder;

    public SwitchToTabTwoListener(BankInfoFragment.BankInfoHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.tabOneLayout.setVisibility(View.GONE);
        holder.tabTwoLayout.setVisibility(View.VISIBLE);
    }
}
