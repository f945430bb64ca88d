/*
 * Hides the second tab layout of the bank info holder and shows the first. SwitchToTabTwoListener
 * does the reverse, so after either click only one tab is visible.
 */
package app.wallet;

import android.view.View;

public class SwitchToTabOneListener implements View.OnClickListener {

    public final BankInfoFragment.BankInfoHolder holder;

    public SwitchToTabOneListener(BankInfoFragment.BankInfoHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
            holder.tabTwoLayout.setVisibility(View.GONE);
            holder.tabOneLayout.setVisibility(View.VISIBLE);
    }
}
