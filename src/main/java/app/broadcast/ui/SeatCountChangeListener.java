/*
 * Records the checked seat-count radio button as a CastType on the holder's owner: the 4-, 6- and
 * 9-seat buttons set the matching group video type.
 */
package app.broadcast.ui;

import android.widget.RadioGroup;

import com.fenleto.liveplus.R;

import app.types.CastType;

public class SeatCountChangeListener implements RadioGroup.OnCheckedChangeListener {

    public final PreBroadcastFragment.PreBroadcastHolder holder;

    public SeatCountChangeListener(PreBroadcastFragment.PreBroadcastHolder holder) {

        this.holder = holder;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Any other id, including -1 when the group is cleared, leaves seatType unchanged.
        switch (checkedId) {

            case R.id.rdo4Seats:
                holder.owner.seatType = CastType.groupVideo4Seats;
                break;

            case R.id.rdo6Seats:
                holder.owner.seatType = CastType.groupVideo6Seats;
                break;

            case R.id.rdo9Seats:
                holder.owner.seatType = CastType.groupVideo9Seats;
                break;

        }

    }
}
