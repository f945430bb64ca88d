package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;
import com.shawnlin.numberpicker.NumberPicker;

/** Number picker listener bound to the broadcast screen. */
public class NumberPickerListener implements NumberPicker.OnValueChangeListener {
    /**
     * The screen whose pager follows the picker.
     */
    public final PreBroadcastActivity.BroadcastScreen host;

    public NumberPickerListener(PreBroadcastActivity.BroadcastScreen host) {
        this.host = host;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Picker index and pager page line up, so the wheel turns the pager to the chosen mode.
        host.viewPager.setCurrentItem(newVal);
    }
}
