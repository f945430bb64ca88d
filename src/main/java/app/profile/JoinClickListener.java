package app.profile;

import android.view.View;

public class JoinClickListener implements View.OnClickListener
{
    public final GuestToLiveDialog.GuestToLiveViews views;

    /** Constructor that creates a new {@link JoinClickListener} instance, for a {@link GuestToLiveDialog.GuestToLiveViews} instance to use
     *
     * @param views {@link GuestToLiveDialog.GuestToLiveViews} instance to be attached
     */
    public JoinClickListener(GuestToLiveDialog.GuestToLiveViews views)
    {
        this.views = views;
    }


    @Override
    public void onClick(View v)
    {
        // The listener is read at click time, so one assigned after the views are built is still
        // used. With no listener the tap does nothing.
        GuestToLiveDialog.GuestActionListener listener = views.fragment.listener;
        if (listener != null)
        {
            // No additional data is passed.
            listener.onJoin(views.fragment);
        }
    }
}
