/*
 * Dialog that lists the viewers of a live stream in a vertical RecyclerView. The caller assigns
 * the viewers map before calling show, and show does not open the dialog when the map is null or
 * empty. onCreate inflates the layout, wraps its widgets in a Views holder and attaches a
 * ViewersAdapter. The adapter reads viewers by index, switches between the list and the
 * empty-state text each time the count is queried, and loads each avatar through the app's image
 * loader.
 */
package app.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.squareup.picasso.RequestCreator;

import common.util.DebugLog;
import core.UserItem;
import model.IndexedMap;

public class ViewersDialog extends Dialog {

    /**
     * Read by the adapter by index through getValueAt and without a null check, so it has to be
     * set before the list is laid out.
     */
    public IndexedMap<String, UserItem> viewers;

    public Views views;

    public ViewersAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_live_viewers_dialog);

        // This must follow setContentView, because Views looks up its widgets in the dialog's
        // inflated content.
        views = new Views(this);

        // Item changes do not resize the RecyclerView itself, so its layout can be skipped when
        // only the content changes.
        views.recycler.setHasFixedSize(true);
        views.recycler.setLayoutManager(views.layoutManager);
        views.recycler.scrollToPosition(0);

        adapter = new ViewersAdapter();
        // stable ids can only be switched on while no observer is registered
        adapter.setHasStableIds(true);
        views.recycler.setAdapter(adapter);

    }

    @Override
    public void show() {
        // Leaves the dialog hidden instead of showing an empty list when there is nothing to list.
        if (viewers == null || viewers.isEmpty()) {
            // do not show if viewers is null or empty
            return;
        }

        super.show();
    }

    protected ViewersDialog(Context context) {
        super(context);
    }

    /**
     * Looks up the dialog's widgets once and wires the close button; the layout manager is created
     * here and attached in onCreate.
     */
    public static class Views {

        public final TextView closeButton;
        public final RecyclerView recycler;
        public final TextView emptyText;
        public final LinearLayoutManager layoutManager;

        public Views(final Dialog dialog) {
            RelativeLayout root = (RelativeLayout) dialog.findViewById(R.id.root);
            RelativeLayout layoutHeader = (RelativeLayout) dialog.findViewById(R.id.layoutHeader);
            RelativeLayout layoutContent = (RelativeLayout) dialog.findViewById(R.id.layoutContent);
            View layoutProgress = dialog.findViewById(R.id.layoutProgress);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            closeButton = (TextView) dialog.findViewById(R.id.imgClose);
            recycler = (RecyclerView) dialog.findViewById(R.id.recycler);
            emptyText = (TextView) dialog.findViewById(R.id.txtNoViewers);

            DebugLog.setIconFont(closeButton);
            // Tapping the close label dismisses the dialog it was found in.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Vertical orientation with reverseLayout false, so the first viewer is at the top.
            layoutManager = new LinearLayoutManager(dialog.getContext(), LinearLayoutManager.VERTICAL, false);
        }
    }

    public class ViewersAdapter extends RecyclerView.Adapter<ViewersAdapter.ViewerHolder> {

        /**
         * Besides returning the size, this shows the recycler when there are viewers and the empty
         * text otherwise; it reruns every time RecyclerView asks for the count.
         */
        @Override
        public int getItemCount() {
            Views views = ViewersDialog.this.views;
            boolean hasViewers = !ViewersDialog.this.viewers.isEmpty();
            views.recycler.setVisibility(hasViewers ? View.VISIBLE : View.GONE);
            views.emptyText.setVisibility(hasViewers ? View.GONE : View.VISIBLE);

            return ViewersDialog.this.viewers.size();
        }

        @Override
        public void onBindViewHolder(final ViewerHolder holder, int position) {

            // A null entry returns early and leaves whatever the recycled holder showed before.
            final UserItem viewer = viewers.getValueAt(position);

            if (viewer == null) {
                return;
            }

            holder.nameText.setText(viewer.userName);
            // The progress bar is shown while the avatar request is in flight; the callback
            // receives the holder for when loading ends.
            holder.progressBar.setVisibility(View.VISIBLE);

            // load the image
            RequestCreator imageRequest = App.getImageLoader().load(viewer.getAvatarUrl());
            // fit() waits until the ImageView has been measured and resizes to its bounds;
            // centerInside then scales the image to lie wholly within them.
            imageRequest.fit();
            imageRequest.centerInside();
            imageRequest.into(holder.imageView, new ViewerImageCallback(this, holder));
        }

        @Override
        public ViewerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = DebugLog.inflate(parent, R.layout.layout_live_viewer_item, parent, false);
            return new ViewerHolder(view);
        }

        /**
         * Ids equal positions, so with stable ids an item keeps its id only while its index does
         * not change.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same viewer layout.
            return 1;
        }

        public class ViewerHolder extends RecyclerView.ViewHolder {

            public final TextView nameText;
            public final ImageView imageView;
            public final ProgressBar progressBar;

            public ViewerHolder(View view) {
                super(view);
                RelativeLayout root = (RelativeLayout) view.findViewById(R.id.layoutRoot);
                RelativeLayout layoutImage = (RelativeLayout) view.findViewById(R.id.layoutImage);

                nameText = (TextView) view.findViewById(R.id.txtUserName);
                imageView = (ImageView) view.findViewById(R.id.imgProfile);
                progressBar = (ProgressBar) view.findViewById(R.id.imageLoader);
            }
        }
    }
}
