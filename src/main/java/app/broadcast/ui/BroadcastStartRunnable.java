/*
 * Binds the screen's camera view to the owner activity's lifecycle and only then sets the owner's
 * locationReady flag.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

/** Prepares the camera view and marks the activity ready. */
public class BroadcastStartRunnable implements Runnable {
    public final PreBroadcastActivity.BroadcastScreen host;

    public BroadcastStartRunnable(PreBroadcastActivity.BroadcastScreen host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.cameraView.bindToLifecycle(host.owner);
        host.owner.locationReady = true;
    }
}
