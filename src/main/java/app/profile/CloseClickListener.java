package app.profile;

import android.view.View;

public class CloseClickListener implements View.OnClickListener
{
    public final LanguageFragment.LanguageViews owner;

    /** Constructor that creates a new {@link CloseClickListener} instance, for a {@link LanguageFragment.LanguageViews} instance to use
     *
     * @param owner {@link LanguageFragment.LanguageViews} instance to be attached
     */
    public CloseClickListener(LanguageFragment.LanguageViews owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Same call as DismissClickListener, without hiding the keyboard. A null getActivity() throws.
        owner.fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
