/*
 * Shows the presenter layout's controls while the button is checked and hides them while it is
 * not.
 */
package app.broadcast.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;

public class VideoVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final KurentoM2MPresenterActivity.LayoutHolder holder;

    public VideoVisibilityListener(KurentoM2MPresenterActivity.LayoutHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // GONE also removes the hidden controls from layout, not just from view.
        holder.controlsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
