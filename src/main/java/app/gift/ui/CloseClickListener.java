/*
 * Handles a click by dismissing the gift sheet, setting HomeActivity's static
 * pendingProfileFragment flag and finishing the activity that hosts the sheet; GiftBottomSheet
 * attaches it to the available-coins area.
 */
package app.gift.ui;

import android.view.View;

import com.fenleto.liveplus.activity.HomeActivity;

public class CloseClickListener implements View.OnClickListener {
    public final GiftBottomSheet.GiftSheetViews views;

    public CloseClickListener(GiftBottomSheet.GiftSheetViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View view) {
        views.sheet.dismiss();
        HomeActivity.pendingProfileFragment = true;
        views.sheet.getActivity().finish();
    }
}
