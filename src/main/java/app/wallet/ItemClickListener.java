/*
 * Click handler for one list row. It keeps the row's item and position from bind time and, when
 * the row is tapped, passes them to the ItemCheckCallback, doing nothing if none was given.
 */
package app.wallet;

import android.view.View;

import app.types.ItemCheckCallback;

public class ItemClickListener implements View.OnClickListener {

    public final ItemCheckCallback listener;
    public final ListItem item;
    public final int position;

    public ItemClickListener(ListItemAdapter.ItemViewHolder viewHolder, ItemCheckCallback listener, ListItem item, int position) {
        this.listener = listener;
        this.item = item;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ItemCheckCallback itemCheckCallback = this.listener;
        if (itemCheckCallback != null) {
            itemCheckCallback.onItemClick(this.item, this.position);
        }
    }
}
