/*
 * Opens a confirmation dialog for the profile sheet. On the positive button it passes the sheet's
 * currentSheet and user to the fragment's dialogListener; the negative button does nothing
 * further. The dialog is built on the fragment's activity, with text from string resources and all
 * three text colours taken from one colour resource.
 */
package app.profile;

import android.view.View;

import app.util.AppUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenleto.liveplus.R;

public class LogoutClickListener implements View.OnClickListener {

        public final ProfileSheetFragment.ProfileSheetHolder holder;

        public LogoutClickListener(ProfileSheetFragment.ProfileSheetHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(holder.fragment.getActivity());
            builder.content(AppUtils.getString(R.string.str_sure_close_cast));
            builder.positiveText(AppUtils.getString(R.string.str_logout_yes));
            builder.negativeText(R.string.str_logout_no);
            builder.backgroundColorRes(R.color.white100);
            // No event is sent when the fragment has no dialogListener.
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (holder.fragment.dialogListener != null) {
                        holder.fragment.dialogListener.onEvent(holder.fragment.currentSheet, holder.fragment.user);
                    }
                }
            });
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        });
            builder.contentColor(holder.fragment.getResources().getColor(R.color.clr_black));
            builder.positiveColor(holder.fragment.getResources().getColor(R.color.clr_black));
            builder.negativeColor(holder.fragment.getResources().getColor(R.color.clr_black));
            // show() builds and displays the dialog in one step, and no reference to the dialog is
            // kept.
            builder.show();

        }
    }
