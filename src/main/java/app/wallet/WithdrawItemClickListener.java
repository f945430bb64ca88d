/*
 * Forwards a click on a withdraw request row to the adapter's callback. It passes the item and
 * position that were captured when the row was bound.
 */
package app.wallet;

import android.view.View;

import app.types.ItemCheckCallback;

public class WithdrawItemClickListener implements View.OnClickListener {
    public final ItemCheckCallback callback;
    public final WithdrawRequest item;
    public final int position;

    public WithdrawItemClickListener(WithdrawRequestAdapter.WithdrawRequestViewHolder viewHolder, ItemCheckCallback listener, WithdrawRequest item, int position) {
        this.callback = listener;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // With a null callback, which is the adapter's default, clicks do nothing.
        if(callback != null) {
            callback.onItemClick(item, position);
        }
    }
}
