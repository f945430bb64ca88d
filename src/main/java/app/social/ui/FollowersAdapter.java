/*
 * Shows followers as rows of avatar, name and checkbox, with the checkbox reflecting each
 * Contact's favorite flag. Tapping the checkbox runs ToggleSelectListener, which flips the flag in
 * users, sets the box to match and refreshes the whole list. The list given to the constructor is
 * used directly, so the selections end up in the caller's Contact objects.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.model.Contact;

public class FollowersAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The constructor replaces this default with its argument, which must be non-null because
     * getItemCount calls size() on it with no check.
     */
    public ArrayList<Contact> users = new ArrayList<>();

    public FollowersAdapter(Context ctx, ArrayList<Contact> users) {
        context = ctx;
        this.users = users;
    }
    @Override
    public int getItemCount() {
        return this.users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowerHolder followerHolder = ((FollowerHolder)holder);
        RequestCreator imageRequest = App.getImageLoader().load(this.users.get(position).phone);
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.into(followerHolder.avatar,null);
        followerHolder.nameText.setText(this.users.get(position).name);
        // Only an OnClickListener is attached, never an OnCheckedChangeListener, so setting the
        // box while rebinding a recycled row changes no model state.
        followerHolder.checkBox.setChecked(this.users.get(position).favorite);
        // The position captured here stays accurate because each toggle ends with
        // notifyDataSetChanged, which rebinds every visible row.
        followerHolder.checkBox.setOnClickListener(new ToggleSelectListener(this, position, followerHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent supplies the
        // layout params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.followers_repeatitem, parent, false);
        return new FollowerHolder(view);
    }

    public class FollowerHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public CompatTextView nameText;
        public CheckBox checkBox;

        public FollowerHolder(View v) {
            super(v);
            avatar=(CircularImageView)v.findViewById(R.id.imguser);
            nameText=(CompatTextView)v.findViewById(R.id.name_txt);
            checkBox=(CheckBox)v.findViewById(R.id.check);
        }
    }
}
