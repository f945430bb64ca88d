/*
 * Opens the join flow for the activity's presenter by building a UserSummary from the presenter's
 * id and name and passing it to the activity's joinListener.
 */
package app.broadcast.ui;

import android.view.View;

import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;

import app.model.UserSummary;
import app.util.Constants;

public class InviteClickListener implements View.OnClickListener {
    public final KurentoM2MViewerActivity.ViewerUi holder;

    public InviteClickListener(KurentoM2MViewerActivity.ViewerUi holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UserSummary stream = new UserSummary();
        stream.userId = holder.activity.presenterId;
        stream.name = holder.activity.presenterName;
        stream.avatarUrl = Constants.imageUrl(stream.userId);
        // Position 0 is passed because the summary does not come from a list.
        holder.activity.joinListener.onItemClick(stream, 0);
    }
}
