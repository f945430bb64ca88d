/*
 * Built for each bound row of GiftUserAdapter. It keeps that row's user and position and hands
 * both to the adapter's check callback when the row is tapped.
 */
package app.gift.ui;

import android.view.View;

import app.model.UserSummary;
import app.types.ItemCheckCallback;

/**
 * Forwards a receiver row tap to the check callback with the user and position captured at bind
 * time.
 */
public class UserItemClickListener implements View.OnClickListener {
    public final ItemCheckCallback<UserSummary> callback;
    public final UserSummary user;
    /**
     * Fixed at construction, so it stays the bind-time position even if rows move later.
     */
    public final int position;

    public UserItemClickListener(GiftUserAdapter.GiftUserViewHolder viewHolder, ItemCheckCallback<UserSummary> callback, UserSummary user, int position) {
        this.callback = callback;
        this.user = user;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // With a null callback the tap does nothing.
        if (callback != null) {
            callback.onItemClick(user, position);
        }
    }
}
