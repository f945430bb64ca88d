/*
 * Flips a Contact's favorite flag when its row is tapped, then rebinds only that position so the
 * row's checkbox is set again from the flag.
 */
package app.social.ui;

import android.view.View;

import app.model.Contact;

public class ToggleBlockListener implements View.OnClickListener{
    public final BroadcastBlockedAdapter adapter;
    public final Contact item;
    public final int position;

    public ToggleBlockListener(BroadcastBlockedAdapter adapter,Contact item,int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }
    @Override
    public void onClick(View view) {
        item.favorite = !item.favorite;
        adapter.notifyItemChanged(position);
    }
}
