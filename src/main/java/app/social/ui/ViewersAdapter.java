/*
 * Binds a shared UserSummary list to rows that show only a picture, loaded from the URL that
 * Constants.imageUrl builds from each viewer's id. ViewerHolder finds the image view once per row;
 * onBindViewHolder loads the picture again and sets a new click handler on every bind. A tap
 * passes the viewer and the index from that bind to the listener, and does nothing when the
 * listener is null.
 */
package app.social.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.util.ArrayList;

import app.model.UserSummary;
import app.types.ItemListener;
import app.util.Constants;

/**
 * The strip of viewers' avatars on a live screen. A tap hands the viewer to the listener.
 */
public class ViewersAdapter extends RecyclerView.Adapter<ViewersAdapter.ViewerHolder> {

    /**
     * Held by reference; getItemCount reads its size on every call, so edits show once the adapter
     * is notified.
     */
    public final ArrayList<UserSummary> viewers;
    public final ItemListener<UserSummary> listener;

    public ViewersAdapter(ArrayList<UserSummary> viewers, ItemListener<UserSummary> listener) {
        this.viewers = viewers;
        this.listener = listener;
    }

    @Override
    public ViewerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_viewer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewerHolder holder, final int position) {
        final UserSummary viewer = viewers.get(position);
        // The same icon shows while loading and after a failure; fit with centerCrop fills the
        // small avatar.
        App.getImageLoader().load(Constants.imageUrl(viewer.getUserId())).placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar).fit().centerCrop().into(holder.avatar);
        // The handler captures the viewer object, so the tap reports the person drawn even if the
        // list changes before a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(viewer, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return viewers.size();
    }

    public static class ViewerHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;

        public ViewerHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imgViewer);
        }
    }
}
