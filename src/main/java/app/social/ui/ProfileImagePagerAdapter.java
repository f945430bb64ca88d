/*
 * Pages through a list of Broadcast items in a ViewPager, one page per item, each with a
 * thumbnail, title, creation time, like count and viewer count. instantiateItem inflates the page,
 * adds it to the container and returns the view itself as the page key. That is why
 * isViewFromObject compares by identity and destroyItem removes that same view. Tapping a page
 * opens either the live screen or playback, chosen from the item's live flag and its author.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.model.Broadcast;
import app.util.AppUtils;
import app.util.Constants;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;

import java.util.ArrayList;

import common.util.DebugLog;

import com.squareup.picasso.RequestCreator;

public class ProfileImagePagerAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<Broadcast> items;

    public ProfileImagePagerAdapter(Context context, ArrayList<Broadcast> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so the adapter must be notified after the list
        // changes.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object ob) {
        // instantiateItem returns the page view as its key, so an identity check is enough to
        // match them.
        return v == ob;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of img_viewpager_item to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched again for every page and kept in the field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.img_viewpager_item, container, false);
        CompatImageView imageView = (CompatImageView) viewLayout.findViewById(R.id.img_item);
        TextView title = (CompatTextView) viewLayout.findViewById(R.id.title);
        TextView time = (CompatTextView) viewLayout.findViewById(R.id.time);
        TextView likes = (CompatTextView) viewLayout.findViewById(R.id.likes);
        TextView views = (CompatTextView) viewLayout.findViewById(R.id.views);
        // thumbnail image request with placeholder
        RequestCreator imageRequest = App.getImageLoader().load(Constants.broadcastImageUrl(items.get(position).getId()));
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.into(imageView, null);
        title.setText(items.get(position).getName());
        time.setText(items.get(position).createdAt);
        // Counts are joined to a localized label with a space. Example: a likeCount of 12 shows as
        // 12, a space, then the str_val_likes text.
        likes.setText(items.get(position).likeCount + " " + AppUtils.getString(R.string.str_val_likes));
        views.setText(items.get(position).viewerCount + " " + AppUtils.getString(R.string.str_val_Views));
        viewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is read from the list at tap time, using the position captured when the
                // page was built.
                Broadcast item = items.get(position);
                // A live item sends only its id, and a recorded one sends the video URL and id
                // joined by a comma. Example: URL u and id 7 give "u,7".
                String request = item.isLive() ? item.getId() : item.getVideoUrl() + "," + item.getId();
                // The live intent is used only when the item is live and the author is the
                // signed-in user. Otherwise playback opens, with the viewer count passed
                // as a string.
                context.startActivity(item.isLive() && DebugLog.isCurrentUser(item.getAuthorId()) ? App.createLiveIntent(context, item.getId(), item.getAuthorId(), item.getAuthorName(), item.getPresenterType(), true) : App.createPlaybackIntent(context, request, item.getAuthorId(), item.getAuthorName(), String.valueOf(item.viewerCount), item.getPresenterType()));
            }
        });
        // The page is attached to the container before it is returned, since the view itself is
        // the page key.
        container.addView(viewLayout);
        return viewLayout;
    }

}
