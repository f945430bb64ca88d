/*
 * Binds users waiting to join to rows with a name, an avatar and two buttons; GuestHolder's
 * lookups and show draw the name and picture. Row taps go to itemListener, and the buttons go to
 * actionListener together with the user and the row's current adapter position. Either listener
 * may be null, and then its taps do nothing. users is held by reference, so removing an answered
 * row means editing that list and notifying this adapter.
 */
package app.social.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.R;

import java.util.ArrayList;

import app.types.ItemListener;
import core.UserItem;

/**
 * Users asking to join as guests, each with accept and decline. The adapter itself is passed as
 * the first extra, so the host can remove the answered row.
 */
public class WaitingListAdapter extends RecyclerView.Adapter<WaitingListAdapter.WaitingHolder> {

    /** The host's answer to one request. */
    public interface ActionListener {
        /**
         * extras holds exactly one item here, the WaitingListAdapter that sent the answer.
         */
        void onAccept(UserItem item, int position, Object... extras);

        void onDecline(UserItem item, int position, Object... extras);
    }

    public final ArrayList<UserItem> users;
    public final ActionListener actionListener;
    /** A tap on the row (not on a button). */
    public ItemListener itemListener;

    public WaitingListAdapter(ItemListener itemListener, ArrayList<UserItem> users, ActionListener actionListener) {
        this.itemListener = itemListener;
        this.users = users;
        this.actionListener = actionListener;
    }

    @Override
    public WaitingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WaitingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_waiting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final WaitingHolder holder, int position) {
        // The user is captured at bind time, but the position is read when the tap happens.
        // getAdapterPosition follows notified inserts and removals, and returns NO_POSITION (-1)
        // while the row is being removed or is waiting for layout.
        final UserItem user = users.get(position);
        holder.show(user);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(user, holder.getAdapterPosition());
                }
            }
        });
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAccept(user, holder.getAdapterPosition(), WaitingListAdapter.this);
                }
            }
        });
        holder.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDecline(user, holder.getAdapterPosition(), WaitingListAdapter.this);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Inherits the imgUser and txtName lookups, so live_waiting_item must contain those ids as
     * well as the two buttons.
     */
    public static class WaitingHolder extends GuestListAdapter.GuestHolder {
        public final View acceptButton;
        public final View declineButton;

        public WaitingHolder(View itemView) {
            super(itemView);
            acceptButton = itemView.findViewById(R.id.btnAccept);
            declineButton = itemView.findViewById(R.id.btnDecline);
        }
    }
}
