package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;
import com.shawnlin.numberpicker.NumberPicker;

/** Number picker listener bound to the broadcast screen. */
public class NumberPickerListener implements NumberPicker.d_2 {
    /**
     * Only a reference to the screen; no picker callbacks are implemented here.
     */
    public final PreBroadcastActivity.BroadcastScreen host;

    public NumberPickerListener(PreBroadcastActivity.BroadcastScreen host) {
        this.host = host;
    }
}
