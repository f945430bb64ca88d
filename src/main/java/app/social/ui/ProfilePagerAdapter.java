/*
 * Builds ViewPager pages from MediaInfo entries, each with a picture, a name and a follow button.
 * Tapping the picture opens a ProfileFragment in mainMenuContainer: the user's own profile when
 * item.url equals the stored user id, another user's profile otherwise. The follow state is kept
 * in item.format as "0", "1" or "2". Each page draws its button from it, and a tap sends a follow
 * or unfollow through the shared controller. FollowCallback then writes the new state back into
 * format and updates that same page's views.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;

import java.util.ArrayList;

import app.model.MediaInfo;
import app.net.FollowUnfollowBlockRequest;
import app.profile.ProfileFragment;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Constants;
import com.squareup.picasso.RequestCreator;
import common.util.DebugLog;

public class ProfilePagerAdapter extends PagerAdapter {

    public Context context;
    public ArrayList<MediaInfo> items;
    public LayoutInflater inflater;
    /**
     * One request object serves every page. toggleFollow sets followType and memberId on it just
     * before execute, so those fields hold only the latest tap's values.
     */
    public FollowUnfollowBlockRequest controller = new FollowUnfollowBlockRequest();
    public FragmentManager fragmentManager;

    public ProfilePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<MediaInfo> items) {
        this.context = context;
        this.items = items;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        // items must be non-null; it is read with no check.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // the match test.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched again for every page and kept in the public field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.ppleimg_viewpager_item, container, false);

        final MediaInfo item = items.get(position);
        final CompatImageView imageView = (CompatImageView)itemView.findViewById(R.id.img_item);
        final LinearLayout followLayout = (LinearLayout)itemView.findViewById(R.id.follow_linear);
        final CompatImageView followImage = (CompatImageView)itemView.findViewById(R.id.follow_img);
        final CompatTextView followText = (CompatTextView)itemView.findViewById(R.id.follow_txt);
        TextView txtName = (TextView)itemView.findViewById(R.id.txtName);
        String userName = "";
        // Name rule: thumbnailUrl, plus a space and mimeType when mimeType is non-empty; otherwise
        // title; otherwise an empty string. Example: "first" and "last" give "first last". An
        // empty thumbnailUrl with the title "user1" gives "user1".
        if(item.thumbnailUrl!=null && !item.thumbnailUrl.isEmpty()) {
            userName = item.thumbnailUrl;
            userName += item.mimeType!=null && !item.mimeType.isEmpty()?DebugLog.message(" ").append(item.mimeType).toString():"";
        } else if (item.title!=null && !item.title.isEmpty()){
            userName = item.title;
        }
        // A name that reads "null null" in any letter case is cleared instead of shown.
        userName = userName.equalsIgnoreCase("null null") ? "" : userName;
        txtName.setText(userName);
        // The picture address is built from item.url by Constants.imageUrl.
        RequestCreator imageRequest = App.getImageLoader().load(Constants.imageUrl(item.url));
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.into(imageView, null);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item.url must be non-null here. The own profile gets no member id and the stored
                // user name; any other profile gets item.url and item.title.
                if (item.url.equalsIgnoreCase(AppPreferences.getInstance(context).getUserId())) {
                    ProfileFragment profileFragment = ProfileFragment.newInstance("own", "", App.getPreferences().getUserName(), "", "");
                    HomeActivity.replaceFragment(fragmentManager, profileFragment, R.id.mainMenuContainer);
                } else {
                    ProfileFragment profileFragment = ProfileFragment.newInstance("other", item.url, item.title, "", "");
                    HomeActivity.replaceFragment(fragmentManager, profileFragment, R.id.mainMenuContainer);
                }
            }
        });

        // format must be non-null. Any value other than "0", "1" or "2" leaves the icon and label
        // as the layout XML defines them.
        if(item.format.equalsIgnoreCase("2")){
            followImage.setImageResource(R.drawable.ic_request);
            followText.setText(context.getResources().getString(R.string.str_val_requested));
        }else if(item.format.equalsIgnoreCase("1")){
            followImage.setImageResource(R.drawable.ic_unfollow);
            followText.setText(context.getResources().getString(R.string.str_broadcast_unfollow));
        }else if(item.format.equalsIgnoreCase("0")){
            followImage.setImageResource(R.drawable.ic_follow);
            followText.setText(context.getResources().getString(R.string.str_val_Follow));
        }

        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "2" only shows a toast and sends no request, "1" unfollows and "0" follows. Any
                // other value does nothing.
                if(item.format.equalsIgnoreCase("2")){
                    AppUtils.showToast(R.string.str_toast_already_requested);
                }
                else if(item.format.equalsIgnoreCase("1")){
                    // The page's views are passed on so FollowCallback can update this page in
                    // place, without the pager rebuilding it.
                    toggleFollow(ProfilePagerAdapter.this, FollowUnfollowBlockRequest.FollowType.UnFollow, item, position, followImage,
                            followText, followLayout);
                }else if (item.format.equalsIgnoreCase("0")){
                    toggleFollow(ProfilePagerAdapter.this, FollowUnfollowBlockRequest.FollowType.Follw, item, position, followImage,
                            followText, followLayout);
                }
            }
        });

        // The page must be added to the container before it is returned as the key object.
        container.addView(itemView);

        return itemView;
    }

    /**
     * Points the shared controller at this item's member id and the chosen action, then starts the
     * request with a FollowCallback bound to the same item and page views.
     */
    public static void toggleFollow(ProfilePagerAdapter adapter, FollowUnfollowBlockRequest.FollowType followType, MediaInfo item,
                             int position, CompatImageView followImage, CompatTextView followText, View followLayout ) {
        FollowUnfollowBlockRequest controller = adapter.controller;
        controller.followType = followType;
        controller.memberId = item.url;
        controller.execute(new FollowCallback(adapter, item, followImage, followText, followLayout));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the page layout's root to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout) object);

    }
}
