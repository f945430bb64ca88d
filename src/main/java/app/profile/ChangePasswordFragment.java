/*
 * Hosts the change-password form. onCreateView inflates the layout into a ChangePasswordViews
 * holder, which finds the back button, the three password fields, the submit text and the progress
 * overlay, and attaches their listeners. onCreate sets the activity's keyboard mode, and
 * onDestroyView unbinds the drawables under the root.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;

public class ChangePasswordFragment extends Fragment {

    public ChangePasswordViews views;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // views is only set here, so onDestroyView and both listeners depend on onCreateView
        // having run.
        views = new ChangePasswordViews(inflater.inflate(R.layout.changepass_dialog, container, false));
        return views.root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode is set on the activity's window, so pan-on-focus and the hidden keyboard at
        // start stay in force for that whole activity, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        AppUtils.unbindDrawables(views.root);
        super.onDestroyView();
    }

    /**
     * Gives the listeners one handle to the fragment and all of its views.
     */
    public class ChangePasswordViews {

        public final ChangePasswordFragment fragment;

        public final View root;

        public final CompatImageView backButton;
        public final CompatEditText oldPassword;
        public final CompatEditText newPassword;
        public final CompatEditText confirmPassword;
        public final CompatTextView submitText;
        public final RelativeLayout progressLayout;

        public ChangePasswordViews(View root) {
            this.fragment = ChangePasswordFragment.this;
            this.root = root;

            // Find the views.
            progressLayout = root.findViewById(R.id.progress_lay);
            backButton = root.findViewById(R.id.pass_popup_back);
            oldPassword = root.findViewById(R.id.old_password);
            newPassword = root.findViewById(R.id.new_password);
            confirmPassword = root.findViewById(R.id.cnfrm_password);
            submitText = root.findViewById(R.id.submit_txt);

            // Attach listeners.
            backButton.setOnClickListener(new DismissClickListener(this));
            // Validation, the request and the progress overlay are all handled by
            // PasswordSubmitListener.
            submitText.setOnClickListener(new PasswordSubmitListener(this));
        }
    }
}
