/*
 * Back-button handler for WithdrawRequestFragment: a tap pops the host activity's fragment back
 * stack, leaving the withdraw request list.
 */
package app.wallet;

import android.view.View;

public class WithdrawButtonClickListener implements View.OnClickListener {

    public final WithdrawRequestFragment.WithdrawViewHolder holder;

    public WithdrawButtonClickListener(WithdrawRequestFragment.WithdrawViewHolder holder) {
        this.holder = holder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.holder.outer().getActivity().getSupportFragmentManager().popBackStack();
    }
}
