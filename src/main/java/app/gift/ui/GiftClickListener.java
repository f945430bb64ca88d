/*
 * Links one gift cell to the selection state shared on GiftAdapter. Each instance captures the
 * cell's position and Gift when it is created, and a tap rewrites the adapter's selectedItem and
 * selectedPosition.
 */
package app.gift.ui;

import android.view.View;

/**
 * Selects the tapped gift: the previous choice is unselected, then the adapter records this gift
 * and its position and redraws, so only this cell shows the selection background.
 */
public class GiftClickListener implements View.OnClickListener {
    public final GiftAdapter adapter;
    public final int position;
    public final Gift model;

    public GiftClickListener(GiftAdapter adapter, int position, Gift model) {
        this.adapter = adapter;
        this.position = position;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        // Skipped on the first tap, when nothing is selected yet. Tapping the gift that is already
        // selected clears and then sets the same flag, so it stays selected.
        if (adapter.selectedItem != null) {
            adapter.selectedItem.selected = false;
        }
        model.selected = true;
        adapter.selectedItem = model;
        adapter.selectedPosition = position;
        // Redraws every cell rather than only the two that changed, so the old cell drops its
        // background.
        adapter.notifyDataSetChanged();
    }
}
