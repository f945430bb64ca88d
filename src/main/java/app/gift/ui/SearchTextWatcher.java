/*
 * Links the gift sheet's search box to GiftBottomSheet: every text change passes the box's whole
 * current text to the sheet's loadGifts.
 */
package app.gift.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Asks the server for the gifts matching the typed text and replaces the grid with them; clearing
 * the box loads the full list again.
 */
public class SearchTextWatcher implements TextWatcher {
    public final GiftBottomSheet.GiftSheetViews views;

    public SearchTextWatcher(GiftBottomSheet.GiftSheetViews views) {
        this.views = views;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke with no delay or deduplication, so each character typed calls
        // loadGifts once. The before and after hooks are left empty.
        views.sheet.loadGifts(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
