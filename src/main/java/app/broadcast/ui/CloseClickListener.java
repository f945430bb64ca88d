/*
 * On click, finishes the owner activity of the given broadcast screen, with no other work done by
 * this listener.
 */
package app.broadcast.ui;

import android.view.View;

import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

/** Close broadcast: finishes the hosting activity. */
public class CloseClickListener implements View.OnClickListener {
    public final PreBroadcastActivity.BroadcastScreen host;

    public CloseClickListener(PreBroadcastActivity.BroadcastScreen host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.owner.finish();
    }
}
