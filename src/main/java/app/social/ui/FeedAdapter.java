/*
 * Binds a list of Broadcast items to feed_item rows and starts the matching screen on a tap. The
 * list is shared with the caller unless null is passed, and addItems merges pages in, notifies the
 * adapter and toggles the optional no-data text. Each row's thumbnail comes from
 * Constants.broadcastImageUrl for the item's id. A click builds either a live-host intent or a
 * playback intent through App.
 */
package app.social.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Broadcast;
import app.util.AppUtils;
import app.util.Constants;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import common.util.DebugLog;

/**
 * Broadcast feed rows: thumbnail, title, author, time, likes and views, with a live badge. A tap
 * opens the broadcast: the own live one as its host, any other as a viewer (live or recorded).
 */
public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedHolder> {

    public final ArrayList<Broadcast> items;
    public final Context context;
    /** True when the list shows the signed-in user's own broadcasts. */
    public final boolean ownList;
    public final TextView noDataText;

    public FeedAdapter(ArrayList<Broadcast> items, Context context, boolean ownList, TextView noDataText) {
        // A null list is swapped for a new empty one, so getItemCount and addItems work from the
        // start. A given list is kept by reference, not copied.
        this.items = items != null ? items : new ArrayList<Broadcast>();
        this.context = context;
        this.ownList = ownList;
        this.noDataText = noDataText;
    }

    /** Replaces the rows (a first page) or appends them (a later page); shows the no-data text when empty. */
    public void addItems(ArrayList<Broadcast> broadcasts, boolean replace) {
        if (replace) {
            items.clear();
        }
        items.addAll(broadcasts);
        notifyDataSetChanged();
        // noDataText may be null, and then only the rows change.
        if (noDataText != null) {
            noDataText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedHolder(LayoutInflater.from(context).inflate(R.layout.feed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FeedHolder holder, int position) {
        final Broadcast item = items.get(position);
        // The thumbnail URL is built from the id alone, not taken from a field of the item.
        RequestCreator imageRequest = App.getImageLoader().load(Constants.broadcastImageUrl(item.getId()));
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.ic_avatar);
        // No callback is passed, so the outcome of the image load is not observed.
        imageRequest.into(holder.thumbnail, null);
        holder.titleText.setText(item.getName());
        holder.authorText.setText(item.getAuthorName());
        holder.timeText.setText(item.getCreatedAt());
        // Example: likeCount 5 and viewerCount 12 give 5, a space and the likes label, then three
        // spaces, then 12, a space and the views label.
        holder.countText.setText(item.likeCount + " " + AppUtils.getString(R.string.str_val_likes) + "   "
                + item.viewerCount + " " + AppUtils.getString(R.string.str_val_Views));
        holder.liveText.setText(item.isLive() ? R.string.str_val_live_txt : R.string.str_val_Recorded);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The own-list flag wins over the author check, so every item of an own list
                // counts as the user's.
                boolean own = ownList || DebugLog.isCurrentUser(item.getAuthorId());
                // Live items are opened by id; recorded ones by "<video url>,<id>".
                String request = item.isLive() ? item.getId() : item.getVideoUrl() + "," + item.getId();
                // Only a live item that belongs to the user opens the host screen, with the last
                // argument true. Anything else opens playback, including the user's own
                // recordings. Example: a recorded item with video URL a.mp4 and id 7 sends
                // a.mp4,7, while a live item sends just 7.
                Intent intent = item.isLive() && own
                        ? App.createLiveIntent(context, item.getId(), item.getAuthorId(), item.getAuthorName(), item.getPresenterType(), true)
                        : App.createPlaybackIntent(context, request, item.getAuthorId(), item.getAuthorName(), String.valueOf(item.viewerCount), item.getPresenterType());
                context.startActivity(intent);
            }
        });
    }

    public static class FeedHolder extends RecyclerView.ViewHolder {
        public final CompatImageView thumbnail;
        public final CompatTextView titleText, authorText, timeText, countText, liveText;

        public FeedHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.feed_thumb);
            titleText = view.findViewById(R.id.feed_title);
            authorText = view.findViewById(R.id.feed_author);
            timeText = view.findViewById(R.id.feed_time);
            countText = view.findViewById(R.id.feed_counts);
            liveText = view.findViewById(R.id.feed_live);
        }
    }
}
