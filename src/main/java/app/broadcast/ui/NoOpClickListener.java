/*
 * Click listener whose constructor ignores the given screen and whose onClick does nothing.
 */
package app.broadcast.ui;

import android.view.View;

import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

/** No-op click handler. */
public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(PreBroadcastActivity.BroadcastScreen host) {
    }

    @Override
    public void onClick(View v) {
    }
}
