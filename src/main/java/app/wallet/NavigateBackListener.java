/*
 * Pops the host activity's fragment back stack when the back icon is clicked. It reaches the
 * activity through the holder's fragment reference.
 */
package app.wallet;

import android.view.View;

public class NavigateBackListener implements View.OnClickListener {
    public final ExchangeFragment.ExchangeViewHolder holder;

    public NavigateBackListener(ExchangeFragment.ExchangeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
