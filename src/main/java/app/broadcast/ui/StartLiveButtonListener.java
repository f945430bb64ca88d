/*
 * On click, calls startLive on the holder owner's activity with the owner's current seatType, and
 * does nothing while that activity is null.
 */
package app.broadcast.ui;

import android.view.View;

public class StartLiveButtonListener implements View.OnClickListener {

    public final SingleVideoPreBroadcastFragment.ViewHolder holder;

    public StartLiveButtonListener(SingleVideoPreBroadcastFragment.ViewHolder holder) {

        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        if(holder.owner.activity != null) {

            holder.owner.activity.startLive(holder.owner.seatType);

        }

    }
}
