package app.profile;

import android.view.View;

import app.util.AppUtils;

public class DismissClickListener implements View.OnClickListener
{
    public final ChangePasswordFragment.ChangePasswordViews owner;

    /** Constructor that creates a new {@link DismissClickListener} instance, for a {@link ChangePasswordFragment.ChangePasswordViews} instance to use
     *
     * @param owner {@link ChangePasswordFragment.ChangePasswordViews} holds back button
     */
    public DismissClickListener(ChangePasswordFragment.ChangePasswordViews owner)
    {
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden first, through backButton. A null owner.fragment.getActivity() throws on
        // the next line.
        AppUtils.hideKeyboard(owner.backButton);
        owner.fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
