/*
 * Shows ReportDialogFragment for the sheet's shareUrl through the fragment manager of the sheet's
 * activity, then dismisses the sheet. The sheet is held only to read those values and to close it.
 */
package app.profile;

import android.view.View;

/**
 * Report row of the broadcast sheet: closes the sheet and opens the report menu for the sheet's
 * broadcast.
 */
public class ReportClickListener implements View.OnClickListener {
    public final BroadcastMoreSheet sheet;

    public ReportClickListener(BroadcastMoreSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        // The sheet is keyed by the same id the viewer screens report with.
        ReportDialogFragment fragment = ReportDialogFragment.newInstance(sheet.shareUrl);
        fragment.show(sheet.getActivity().getSupportFragmentManager(), fragment.getTag());
        sheet.dismiss();
    }
}
