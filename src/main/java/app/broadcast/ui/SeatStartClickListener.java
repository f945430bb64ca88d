/*
 * On click, starts the live broadcast through the holder owner's hostActivity with the owner's
 * current seatType, and does nothing while hostActivity is null.
 */
package app.broadcast.ui;

import android.view.View;

public class SeatStartClickListener implements View.OnClickListener {

    public final PreBroadcastFragment.PreBroadcastHolder holder;

    public SeatStartClickListener(PreBroadcastFragment.PreBroadcastHolder holder) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        if(holder.owner.hostActivity != null) {

            holder.owner.hostActivity.startLive(holder.owner.seatType);

        }

    }

}
