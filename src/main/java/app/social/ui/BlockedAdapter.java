/*
 * Shows blocked users in a RecyclerView, one row per user with an avatar, a name and an unblock
 * label. Binding loads the avatar through the app image loader and attaches an
 * UnblockClickListener that holds the row's position and holder. That listener sends the request
 * through the shared blockController and passes the result to an UnblockCallback. On success the
 * callback removes the user from blockedUsers and refreshes the list. The list given to the
 * constructor is kept by reference, so the caller, the adapter and the callbacks all work on the
 * same entries. emptyView is passed on so the callback can show it while a request is loading.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import app.model.BlockedUser;
import app.net.FollowUnfollowBlockRequest;
import com.squareup.picasso.RequestCreator;

public class BlockedAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The constructor replaces this default with its argument, so it needs a non-null list:
     * getItemCount calls size() on it with no check.
     */
    public ArrayList<BlockedUser> blockedUsers = new ArrayList<>();
    public RelativeLayout emptyView;

    /**
     * One request object serves every row. Each click sets followType and memberId on it before
     * execute.
     */
    public FollowUnfollowBlockRequest blockController = new FollowUnfollowBlockRequest();

    public BlockedAdapter(Context ctx, ArrayList<BlockedUser> blkUsers,RelativeLayout emptyView) {
        context = ctx;
        blockedUsers = blkUsers;
        this.emptyView = emptyView;
    }
    @Override
    public int getItemCount() {
        return blockedUsers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockedHolder blockedHolder = ((BlockedHolder)holder);
        // Picasso request: fit() and centerCrop() scale the picture to the ImageView's measured
        // size, and ic_avatar shows until the picture arrives. The null callback means the load
        // result is not observed.
        RequestCreator imageRequest = App.getImageLoader().load(blockedUsers.get(position).profilePic);
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.into(blockedHolder.avatar, null);
        blockedHolder.nameText.setText(this.blockedUsers.get(position).name);
        // A new listener is made on each bind, so a recycled holder drops the listener of the row
        // it showed before. The captured position stays usable because a successful unblock
        // refreshes the whole list, which rebinds every visible row.
        blockedHolder.unblockText.setOnClickListener(new UnblockClickListener(this, position, blockedHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the row XML's layout params are applied.
        View view = LayoutInflater.from(this.context).inflate(R.layout.blocked_repeatitem, parent, false);
        return new BlockedHolder(view);
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class BlockedHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public CompatTextView nameText;
        public CompatTextView unblockText;

        public BlockedHolder(View v) {
            super(v);
            avatar=(CircularImageView)v.findViewById(R.id.imguser);
            nameText=(CompatTextView)v.findViewById(R.id.name_txt);
            unblockText=(CompatTextView)v.findViewById(R.id.unblock_txt);
        }
    }
}
