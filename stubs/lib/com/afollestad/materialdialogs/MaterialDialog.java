/*
 * Shows a plain platform AlertDialog rather than the library's styled dialog, and only the builder
 * options listed here exist; there is no neutral button.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

/**
 * Replacement of material-dialogs' MaterialDialog (the library is not served here with AndroidX):
 * the members the app calls, shown through a platform AlertDialog.
 */
public class MaterialDialog {

    /**
     * Wraps the AlertDialog, whereas the library's MaterialDialog is itself a Dialog subclass.
     */
    public final AlertDialog dialog;

    MaterialDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        final Context context;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        int backgroundColor;
        int contentColor;
        int positiveColor;
        int negativeColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int resId) {
            this.negativeText = context.getText(resId);
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            this.backgroundColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(content);
            final MaterialDialog[] result = new MaterialDialog[1];
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onPositive != null) onPositive.onClick(result[0], DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onNegative != null) onNegative.onClick(result[0], DialogAction.NEGATIVE);
                    }
                });
            }
            AlertDialog dialog = builder.create();
            result[0] = new MaterialDialog(dialog);
            dialog.show();
            if (backgroundColor != 0) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && contentColor != 0) message.setTextColor(contentColor);
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positive != null && positiveColor != 0) positive.setTextColor(positiveColor);
            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negative != null && negativeColor != 0) negative.setTextColor(negativeColor);
            return result[0];
        }
    }
}
