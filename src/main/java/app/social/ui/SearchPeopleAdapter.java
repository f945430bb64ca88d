/*
 * Lists people search results as RecyclerView rows, each built from an Advertisement. bannerUrl is
 * used as the user id and avatar key, linkUrl and caption as the name, displayOrder as the
 * follower count, targetType as the follow state and enabled as the block flag. Each bind sets the
 * follow icon and wires two listeners. SearchFollowClick sends a follow or unfollow through the
 * single requestHelper and updates the row through FollowRequestCallback. SearchProfileClick opens
 * the profile.
 */
package app.social.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Advertisement;
import app.net.FollowUnfollowBlockRequest;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Constants;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class SearchPeopleAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<Advertisement> users;
    public FragmentManager fragment;
    /**
     * SearchProfileClick compares this with "srchfrag" to decide whether to pop the back stack
     * before opening a profile.
     */
    public String fragmentTag;
    /**
     * One request object is shared by every row, and SearchFollowClick sets its fields before each
     * execute.
     */
    public FollowUnfollowBlockRequest requestHelper = new FollowUnfollowBlockRequest();

    public SearchPeopleAdapter(Context context, ArrayList<Advertisement> users, FragmentManager fragment, String tag) {
        this.context = context;
        this.users = users;
        this.fragment = fragment;
        this.fragmentTag = tag;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final SearchPeopleHolder holder = (SearchPeopleHolder) holder1;
        final Advertisement user = users.get(position);
        // Any exception while binding is swallowed, and the row keeps whatever was set before the
        // failure.
        try {
            // Rows alternate backgrounds: even positions 0, 2, 4 get the gray color and odd ones
            // get colorPrimary.
            if (position % 2 == 0) {
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.srch_item_bck_gray));
            } else {
                holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            }
            // avatar image request with placeholder and error image
            RequestCreator avatarRequest = App.getImageLoader().load(Constants.imageUrl(user.bannerUrl));
            avatarRequest.fit();
            avatarRequest.centerCrop();
            avatarRequest.placeholder(R.drawable.ic_avatar);
            avatarRequest.error(R.drawable.ic_avatar);
            avatarRequest.into(holder.avatar, null);
            // The name line joins linkUrl and caption with a space. Example: "a" and "b" show as
            // "a b".
            holder.nameText.setText(user.linkUrl + " " + user.caption);
            holder.userIdText.setText(user.getImageUrl());
            holder.followersText.setText(user.displayOrder + " " + AppUtils.getString(R.string.str_val_follwers));
            // The signed-in user's own row hides the icon with INVISIBLE, keeping its space in the
            // layout.
            if (user.bannerUrl.equalsIgnoreCase(AppPreferences.getInstance(context)
                    .getUserId())) {
                holder.followIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.followIcon.setVisibility(View.VISIBLE);
            }
            // enabled is checked before targetType, so the block icon overrides any follow state.
            // A targetType other than "2", "1" or "0" leaves the recycled icon unchanged.
            if (user.enabled) {
                holder.followIcon.setImageResource(R.drawable.ic_block);
            } else if (user.targetType.equalsIgnoreCase("2")) {
                holder.followIcon.setImageResource(R.drawable.ic_request);
            } else if (user.targetType.equalsIgnoreCase("1")) {
                holder.followIcon.setImageResource(R.drawable.ic_unfollow);
            } else if (user.targetType.equalsIgnoreCase("0")) {
                holder.followIcon.setImageResource(R.drawable.ic_follow);
            }

            holder.followIcon.setOnClickListener(new SearchFollowClick(SearchPeopleAdapter.this, user, position, holder));
            holder.mainLayout.setOnClickListener(new SearchProfileClick(SearchPeopleAdapter.this, user));
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false so that RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.srchpeople_repeatitem, parent, false);
        return new SearchPeopleHolder(v);
    }

    public class SearchPeopleHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public CircularImageView avatar;
        public CompatTextView nameText, userIdText, followersText;
        public CompatImageView followIcon;

        /**
         * Looks up the row's views once for reuse across binds. The casts expect these types for
         * the ids in srchpeople_repeatitem.
         */
        public SearchPeopleHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_rela);
            avatar = (CircularImageView) v.findViewById(R.id.imguser);
            nameText = (CompatTextView) v.findViewById(R.id.name_txt);
            userIdText = (CompatTextView) v.findViewById(R.id.nameid_txt);
            followersText = (CompatTextView) v.findViewById(R.id.follower_count_txt);
            followIcon = (CompatImageView) v.findViewById(R.id.follow_ic);
        }
    }
}
