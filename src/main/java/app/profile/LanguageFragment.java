/*
 * Lets the user pick the app language from five radio buttons. onCreate reads the stored language,
 * and onCreateView checks the matching button and records its id in checkedId. Only then does it
 * attach LanguageChangeListener, which shows a confirmation and restarts the activity. checkedId
 * is the id the listener restores when the user declines, and selectionEnabled is the guard it
 * uses while its dialog is open.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.types.Language;
import app.util.AppUtils;
import app.util.FontManager;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

public class LanguageFragment extends Fragment {

    public LanguageViews views;
    /**
     * This is the stored language, and the listener overwrites it with the confirmed choice.
     */
    public Language language;
    /**
     * Radio id of the last accepted language; the listener re-checks it when a change is declined.
     */
    public int checkedId;
    /**
     * True unless the confirmation dialog is open.
     */
    public boolean selectionEnabled = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The holder inflates with no parent, and its root is what this method returns.
        views = new LanguageViews(R.layout.language_page);

        views.englishButton.setTypeface(FontManager.getInstance(views.fragment.getActivity()).getRegularFont());
        views.arabicButton.setTypeface(FontManager.getInstance(views.fragment.getActivity()).getRegularFont());
        views.indonesiaButton.setTypeface(FontManager.getInstance(views.fragment.getActivity()).getRegularFont());
        views.frenchButton.setTypeface(FontManager.getInstance(views.fragment.getActivity()).getRegularFont());
        views.germanButton.setTypeface(FontManager.getInstance(views.fragment.getActivity()).getRegularFont());

        // The language must not be null, because a switch on a null enum throws. Any value outside
        // the five cases leaves no button checked and checkedId at 0.
        switch (views.fragment.language) {
            case english:
                views.languageGroup.check(R.id.rdoEnglish);
                views.fragment.checkedId = R.id.rdoEnglish;
                break;
            case arabic:
                views.languageGroup.check(R.id.rdoArabic);
                views.fragment.checkedId = R.id.rdoArabic;
                break;
            case indonesia:
                views.languageGroup.check(R.id.rdoIndonesia);
                views.fragment.checkedId = R.id.rdoIndonesia;
                break;
            case french:
                views.languageGroup.check(R.id.rdoFrench);
                views.fragment.checkedId = R.id.rdoFrench;
                break;
            case german:
                views.languageGroup.check(R.id.rdoGerman);
                views.fragment.checkedId = R.id.rdoGerman;
                break;
        }

        views.backButton.setOnClickListener(new CloseClickListener(views));
        // The listener is attached after the initial check, so preselecting the stored language
        // does not open the confirmation dialog.
        views.languageGroup.setOnCheckedChangeListener(new LanguageChangeListener(views));
        return views.root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before onCreateView, so the switch there already has the stored language.
        language = App.getPreferences().getLanguage();
    }

    @Override
    public void onDestroyView() {
        // Clears the drawables under the root before the view is destroyed.
        AppUtils.unbindDrawables(views.root);
        super.onDestroyView();
    }

    public class LanguageViews {

        public final LanguageFragment fragment;

        public View root;
        public View backButton;
        public RadioGroup languageGroup;
        public RadioButton englishButton;
        public RadioButton arabicButton;
        public RadioButton indonesiaButton;
        public RadioButton frenchButton;
        public RadioButton germanButton;

        /**
         * The layout is inflated with the fragment's activity and no parent, so the root's own
         * layout_* attributes are not applied.
         */
        public LanguageViews(int layoutId) {
            this.fragment = LanguageFragment.this;
            root = LayoutInflater.from(fragment.getActivity()).inflate(layoutId, null);

            languageGroup = root.findViewById(R.id.rdoLanguage);
            englishButton = root.findViewById(R.id.rdoEnglish);
            arabicButton = root.findViewById(R.id.rdoArabic);
            indonesiaButton = root.findViewById(R.id.rdoIndonesia);
            frenchButton = root.findViewById(R.id.rdoFrench);
            germanButton = root.findViewById(R.id.rdoGerman);
            backButton = root.findViewById(R.id.language_back);
            // The Arabic option is made visible whatever visibility the layout gives it.
            arabicButton.setVisibility(View.VISIBLE);
        }
    }
}
