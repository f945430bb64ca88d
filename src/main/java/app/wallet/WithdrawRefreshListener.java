/*
 * Pull-to-refresh handler for WithdrawRequestFragment. It resets the holder's endless-scroll
 * paging and reloads the page the listener then reports as current; loadWithdraws clears the list
 * only when that page is 1.
 */
package app.wallet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WithdrawRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final WithdrawRequestFragment.WithdrawViewHolder holder;

    public WithdrawRefreshListener(WithdrawRequestFragment.WithdrawViewHolder holder) {
        this.holder = holder;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        this.holder.scrollListener.reset();
        WithdrawRequestFragment.loadPage(this.holder.outer(), this.holder.scrollListener.currentPage);
    }
}
