package app.profile;

import android.view.View;

public class CloseClickListener implements View.OnClickListener
{
    public final LanguageFragment.CloseHolder owner;

    /** Constructor that creates a new {@link CloseClickListener} instance, for a {@link LanguageFragment.CloseHolder} instance to use
     *
     * @param owner {@link LanguageFragment.CloseHolder} instance to be attached
     */
    public CloseClickListener(LanguageFragment.CloseHolder owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Same call as DismissClickListener, without hiding the keyboard. A null h() throws.
        owner.fragment.h().l().d();
    }
}
