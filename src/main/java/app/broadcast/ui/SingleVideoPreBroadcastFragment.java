/*
 * Builds the pre-broadcast screen for a single-video seat. onCreate keeps the host activity when
 * it is a PreBroadcastActivity. onCreateView inflates the layout, wraps it in a ViewHolder and
 * hooks the start-live button to a StartLiveButtonListener that is given that holder. Android
 * calls onCreate before onCreateView, so activity is already settled when the listener is
 * attached. The listener reaches the fragment's state through the holder's owner field.
 */
package app.broadcast.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

import app.types.CastType;

public class SingleVideoPreBroadcastFragment extends Fragment {

    /**
     * Replaced on every onCreateView, so it always refers to the most recently inflated view, and
     * it is null before the first one.
     */
    public ViewHolder viewHolder;
    public PreBroadcastActivity activity;
    /**
     * Defaults to single video; nothing in this fragment changes it.
     */
    public CastType seatType = CastType.singleVideo;

    /**
     * This is an inner, non-static class so that its owner field can capture the enclosing
     * fragment.
     */
    public class ViewHolder {
        public final View root;
        public final View startLiveButton;
        // Enclosing fragment, read by the start-live listener
        public final SingleVideoPreBroadcastFragment owner = SingleVideoPreBroadcastFragment.this;

        public ViewHolder(View root) {
            this.root = root;
            startLiveButton = root.findViewById(R.id.layoutStartLive);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here; the fragment host adds the returned view.
        View rootView = inflater.inflate(R.layout.pre_broadcast_live_frag, container, false);
        viewHolder = new SingleVideoPreBroadcastFragment.ViewHolder(rootView);
        // The listener reads activity and seatType at click time, not now, so later changes still
        // apply.
        viewHolder.startLiveButton.setOnClickListener(new StartLiveButtonListener(viewHolder));
        return viewHolder.root;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // activity is set only when this check passes; otherwise it stays null and the start
        // button does nothing.
        if(getActivity() instanceof PreBroadcastActivity) {
            activity = (PreBroadcastActivity)getActivity();
        }

    }
}
