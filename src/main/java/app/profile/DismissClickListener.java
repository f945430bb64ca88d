package app.profile;

import android.view.View;

import app.util.AppUtils;

public class DismissClickListener implements View.OnClickListener
{
    public final ChangePasswordFragment.ExitHolder owner;

    /** Constructor that creates a new {@link DismissClickListener} instance, for a {@link ChangePasswordFragment.ExitHolder} instance to use
     *
     * @param owner {@link ChangePasswordFragment.ExitHolder} holds back button
     */
    public DismissClickListener(ChangePasswordFragment.ExitHolder owner)
    {
        this.owner = owner;
    }


    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden first, through backButton. A null owner.fragment.h() throws on
        // the next line.
        AppUtils.hideKeyboard(owner.backButton);
        owner.fragment.h().l().d();
    }
}
