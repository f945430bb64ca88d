/*
 * Picasso load callback for one viewer row: however the load ends, the row's progress bar is
 * removed, so the row does not keep spinning.
 */
package app.live;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Hides a viewer row's spinner once its picture has loaded or failed.
 */
public class ViewerImageCallback implements Callback {
    public final ViewersDialog.ViewersAdapter adapter;
    public final ViewersDialog.ViewersAdapter.ViewerHolder holder;

    public ViewerImageCallback(ViewersDialog.ViewersAdapter adapter, ViewersDialog.ViewersAdapter.ViewerHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e) {
        // The exception is not reported, so a failed load only stops the spinner.
        holder.progressBar.setVisibility(View.GONE);
    }
}
