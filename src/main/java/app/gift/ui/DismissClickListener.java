/*
 * Closes the gift sheet on click without touching the host activity; GiftBottomSheet attaches it
 * to the close button.
 */
package app.gift.ui;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final GiftBottomSheet.GiftSheetViews views;

    public DismissClickListener(GiftBottomSheet.GiftSheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View view) {
        views.sheet.dismiss();
    }
}
