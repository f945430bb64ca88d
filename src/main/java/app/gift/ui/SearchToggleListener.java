/*
 * Toggles the gift search field and its button icon; closing hides the keyboard and clears the
 * text, and opening first clears any gift selection in the grid so no hidden choice carries into a
 * new search.
 */
package app.gift.ui;

import android.view.View;

import app.util.AppUtils;

import com.fenleto.liveplus.R;

public class SearchToggleListener implements View.OnClickListener {
    public final GiftBottomSheet.GiftSheetViews views;

    public SearchToggleListener(GiftBottomSheet.GiftSheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View view) {
        views.searchEditText.setVisibility(views.searchEditText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        views.searchButton.setText(views.searchEditText.getVisibility() == View.VISIBLE ? R.string.close_icon : R.string.fa_search);

        // The comparisons group left to right, so this reads as "the field is now not visible".
        if (views.searchEditText.getVisibility() == View.VISIBLE == false) { // will hide
            AppUtils.hideKeyboard(views.searchEditText);
            views.searchEditText.setText("");
        } else {
            GiftAdapter gridAdapter = views.gridAdapter;
            if (gridAdapter.selectedItem != null && gridAdapter.selectedItem.isSelected()) {
                gridAdapter.selectedItem.selected = false;
                gridAdapter.selectedItem = null;
            }
            // Only a non-negative selectedPosition indexes into items, and that grid item is
            // deselected as well.
            final int position = gridAdapter.selectedPosition;
            if (position >= 0) {
                gridAdapter.items.get(position).selected = false;
            }
            gridAdapter.notifyDataSetChanged();
            AppUtils.showKeyboard(views.searchEditText);
        }
    }
}
