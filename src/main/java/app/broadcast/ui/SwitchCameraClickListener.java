/*
 * Routes a camera-switch tap through the BroadcastScreen it was built with, reaching that screen's
 * owner only when the click happens.
 */
package app.broadcast.ui;

import android.view.View;

import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

/** Click handler delegating to the owning activity's camera toggle. */
public class SwitchCameraClickListener implements View.OnClickListener {
    /**
     * Kept for the listener's lifetime, and its owner is read again on every click rather than
     * once at construction.
     */
    public final PreBroadcastActivity.BroadcastScreen host;

    public SwitchCameraClickListener(PreBroadcastActivity.BroadcastScreen host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The whole click is handled by the owner's camera toggle.
        host.owner.toggleCamera();
    }
}
