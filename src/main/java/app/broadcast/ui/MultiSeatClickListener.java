/*
 * On click, builds a UserSummary from the viewer activity's presenter id and name and passes it to
 * that activity's viewer item-click listener with position 0.
 */
package app.broadcast.ui;

import android.view.View;

import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;

import app.model.UserSummary;
import app.util.Constants;

/** Passes the presenter's summary to the viewer activity's click listener. */
public class MultiSeatClickListener implements View.OnClickListener {
    public final MultiSeatM2MViewerActivity.ViewerLayout host;

    public MultiSeatClickListener(MultiSeatM2MViewerActivity.ViewerLayout host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        MultiSeatM2MViewerActivity activity = host.activity;
        UserSummary user = new UserSummary();
        user.userId = activity.presenterId;
        user.name = activity.presenterName;
        // The avatar URL is derived from the presenter id.
        user.avatarUrl = Constants.imageUrl(activity.presenterId);
        activity.viewerClickListener.onItemClick(user, 0);
    }
}
