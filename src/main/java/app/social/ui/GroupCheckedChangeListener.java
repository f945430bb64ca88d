/*
 * Keeps one group row's tick in two places at once: the bound GroupItem's selected flag, and the
 * adapter's selectedPosition, which names the ticked row or holds NO_POSITION once a tick is
 * removed.
 */
package app.social.ui;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import app.model.GroupItem;

/**
 * Writes a group row's tick into the group and records the ticked position in the adapter.
 */
public class GroupCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final GroupsAdapter adapter;
    public final int position;
    public final GroupItem item;

    /**
     * position is fixed when the listener is made, so it reports the row index from the bind that
     * created it.
     */
    public GroupCheckedChangeListener(GroupsAdapter adapter, int position, GroupItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.selected = isChecked;
        // Unticking any row sets NO_POSITION, even if a different row was recorded after this one.
        adapter.selectedPosition = isChecked ? position : RecyclerView.NO_POSITION;
    }
}
