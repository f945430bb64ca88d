/*
 * Confirms a language change before applying it. When a radio button is checked, it opens a
 * restart dialog. "Yes" maps the button id to a Language, saves it, sets the locale and restarts
 * the activity in a fresh task. "No" or cancelling re-checks the previous button. The fragment's
 * selectionEnabled flag is false while the dialog is open, so the listener ignores the check event
 * that this revert itself fires.
 */
package app.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioGroup;

import app.types.Language;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;
import com.yariksoffice.lingver.Lingver;

public class LanguageChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final LanguageFragment.LanguageViews views;

    public LanguageChangeListener(LanguageFragment.LanguageViews views) {
        this.views = views;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, final int checkedId) {

        LanguageFragment fragment = views.fragment;

        // A second check event while the flag is false, such as the revert from the "no" path, is
        // ignored and opens no new dialog.
        if (fragment.selectionEnabled) {
            fragment.selectionEnabled = false;

            final Dialog dialog = new Dialog(views.fragment.getActivity(), R.style.NewDialog);
            dialog.setContentView(R.layout.restart_confirmation);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            CompatTextView yesButton = dialog.findViewById(R.id.btn_yes);
            CompatTextView noButton = dialog.findViewById(R.id.btn_no);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    views.fragment.selectionEnabled = true;

                    // An id outside these five cases leaves the fragment's language as it was.
                    switch (checkedId) {
                        case R.id.rdoEnglish:
                            views.fragment.language = Language.english;
                            break;
                        case R.id.rdoArabic:
                            views.fragment.language = Language.arabic;
                            break;
                        case R.id.rdoIndonesia:
                            views.fragment.language = Language.indonesia;
                            break;
                        case R.id.rdoFrench:
                            views.fragment.language = Language.french;
                            break;
                        case R.id.rdoGerman:
                            views.fragment.language = Language.german;
                            break;
                    }
                    dialog.dismiss();
                    // The choice is saved before the restart so that LanguageFragment.onCreate
                    // reads it back in the new activity.
                    App.getPreferences().setLanguage(views.fragment.language);
                    // Only the language code is given; country and variant are empty.
                    Lingver.getInstance().setLocale(views.fragment.getContext(), views.fragment.language.code, "", "");
                    Intent intent = views.fragment.getActivity().getIntent();
                    // The current intent is reused. CLEAR_TASK together with NEW_TASK drops the
                    // old task, so every screen is rebuilt under the new locale.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    views.fragment.getActivity().finish();
                    views.fragment.getActivity().startActivity(intent);
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The previous button is re-checked before the flag is set back to true, so
                    // the check event this fires finds the flag false and is ignored.
                    views.languageGroup.check(views.fragment.checkedId);
                    views.fragment.selectionEnabled = true;
                }
            });
            // Closing the dialog with the back key or an outside tap is a "no" too.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Routes cancel through the "no" handler, so the revert and the re-enabling
                    // happen the same way.
                    noButton.performClick();
                }
            });
        }
    }
}
