/*
 * Marks the multi-seat viewer activity as having a pending action and shows its progress
 * indicator.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;

public class MultiSeatViewerReadyRunnable implements Runnable {

    public final MultiSeatM2MViewerActivity activity;

    public MultiSeatViewerReadyRunnable(MultiSeatM2MViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String logTag = MultiSeatM2MViewerActivity.viewerTag;
        // The flag is set before the progress indicator appears; run makes no other change.
        activity.hasPendingAction = true;

        activity.viewerLayout.showProgress(true);

    }
}
