/*
 * Marks the viewer activity with isDeleting and shows its progress indicator.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;

public class ViewerReadyRunnable implements Runnable {

    public final KurentoM2MViewerActivity activity;

    public ViewerReadyRunnable(KurentoM2MViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is set before the progress indicator appears; run does nothing else.
        activity.isDeleting = true;
        activity.ui.setProgressVisible(true);
        String logTag = KurentoM2MViewerActivity.logTag;
    }
}
