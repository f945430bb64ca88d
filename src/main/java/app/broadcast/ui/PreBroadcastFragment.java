/*
 * Shows the pre-broadcast screen for choosing a multi-seat room size. onCreate stores the host
 * activity when it is a PreBroadcastActivity. onCreateView inflates the layout into a
 * PreBroadcastHolder and attaches the seat-count and start listeners to it. The holder exposes its
 * enclosing fragment, so those listeners can reach the fragment's state.
 */
package app.broadcast.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.types.CastType;
import app.util.AppUtils;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

public class PreBroadcastFragment extends Fragment {
    public PreBroadcastHolder holder;
    /**
     * Stays null when the fragment is hosted by any other activity type.
     */
    public PreBroadcastActivity hostActivity;


    /**
     * Defaults to four seats until something assigns another CastType.
     */
    public CastType seatType = CastType.groupVideo4Seats;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; the fragment framework
        // adds the returned root itself.
        holder = new PreBroadcastHolder(inflater.inflate(R.layout.pre_broadcast_multi_guest_live_frag, container, false));
        holder.roomTypeGroup.setOnCheckedChangeListener(new SeatCountChangeListener(holder));
        holder.startLiveButton.setOnClickListener(new SeatStartClickListener(holder));
        return holder.root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView in the fragment lifecycle, so hostActivity is already
        // settled when the listeners are created.
        if (getActivity() instanceof PreBroadcastActivity) {
            hostActivity = (PreBroadcastActivity) getActivity();
        }
    }


    /**
     * Inner rather than static, so each holder is tied to the fragment that created it.
     */
    public class PreBroadcastHolder {


        public final RadioGroup roomTypeGroup;
        public final View root;
        public final View startLiveButton;
        public final RadioButton seats4Button;
        public final RadioButton seats6Button;
        public final RadioButton seats9Button;
        // Enclosing fragment, read by the seat listeners
        public final PreBroadcastFragment owner = PreBroadcastFragment.this;

        public PreBroadcastHolder(View root) {
            this.root = root;
            this.startLiveButton = root.findViewById(R.id.layoutStartLive);
            this.roomTypeGroup = root.findViewById(R.id.rdoGroupRoomType);
            this.seats4Button = root.findViewById(R.id.rdo4Seats);
            this.seats6Button = root.findViewById(R.id.rdo6Seats);
            this.seats9Button = root.findViewById(R.id.rdo9Seats);

            // Each seat button carries its CastType as its tag, pairing the 4, 6 and 9 choices
            // with the matching enum values.
            seats4Button.setTag(CastType.groupVideo4Seats);
            seats6Button.setTag(CastType.groupVideo6Seats);
            seats9Button.setTag(CastType.groupVideo9Seats);

            // Labels combine the seat count with the localised word from str_seats, for example "4
            // " followed by that string.
            seats4Button.setText("4 " + AppUtils.getString(R.string.str_seats));
            seats6Button.setText("6 " + AppUtils.getString(R.string.str_seats));
            seats9Button.setText("9 " + AppUtils.getString(R.string.str_seats));
        }
    }
}
