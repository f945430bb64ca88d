/*
 * Lists the candidate receivers of a gift, each with a check mark, and tracks which are chosen.
 * Selection lives on each UserSummary's selected flag: checkListener flips it and notifies the
 * adapter so that row is bound again, and getSelectedIds later collects the ids of flagged users
 * in list order.
 */
package app.gift.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.UserSummary;
import app.types.ItemCheckCallback;
import app.util.AppUtils;

import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.util.ArrayList;
import java.util.List;

public class GiftUserAdapter extends RecyclerView.Adapter {
    public List<UserSummary> users;

    public GiftUserAdapter(List<UserSummary> users) {
        this.users = users;
    }

    @Override public int getItemCount() {
        return users.size();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final GiftUserViewHolder holder = (GiftUserViewHolder) viewHolder;
        final UserSummary user = users.get(position);

        // Every row gets the same checkListener, which bind passes on to that row's
        // UserItemClickListener.
        ItemCheckCallback<UserSummary> itemCheckListener = this.checkListener;

        holder.checkLabel.setVisibility(View.VISIBLE);
        holder.bind(user, position, itemCheckListener);
    }

    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserSummary user : users) {
            if (!user.selected) continue;
            ids.add(user.getUserId());
        }
        return ids;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftUserViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gift_user_list_repeat_item, parent, false));
    }

    public final ItemCheckCallback<UserSummary> checkListener = new ItemCheckCallback<UserSummary>() {
        @Override public void onItemClick(UserSummary userModel, int position, Object... payloads) {
            userModel.selected = !userModel.selected;
            // Binding the row again recolors its check label from the new selected value.
            notifyItemChanged(position);
        }
    };

    public static class GiftUserViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final ImageView userImage;
        public final TextView userName;
        public final TextView checkLabel;

        public GiftUserViewHolder(View view) {
            super(view);
            this.rootView = view.findViewById(R.id.root);
            this.userImage = (ImageView) rootView.findViewById(R.id.userImage);
            this.userName = (TextView) rootView.findViewById(R.id.userName);
            this.checkLabel = (TextView) rootView.findViewById(R.id.txtCheck);
        }

        void bind(UserSummary user, int position, ItemCheckCallback<UserSummary> checkListener) {
            try {
                RequestCreator imgRequest;
                // The image URL is read from user.name, which SendClickListener fills with
                // Constants.imageUrl of the user id; if building the request throws, the avatar
                // drawable is shown instead.
                imgRequest = App.getImageLoader().load(user.name);
                imgRequest.placeholder(R.drawable.ic_avatar);
                imgRequest.error(R.drawable.ic_avatar);
                imgRequest.centerInside();
                imgRequest.fit();
                imgRequest.into(userImage, null);
            }catch (Exception e){
                userImage.setImageResource(R.drawable.ic_avatar);
            }

            // The display name is read from avatarUrl, which SendClickListener fills with the
            // guest's userName.
            userName.setText(user.avatarUrl);
            // Selected users get the accent color, others a faded black.
            checkLabel.setTextColor(AppUtils.getColor(user.selected ? R.color.colorAccent : R.color.black30));

            // A new click listener is set on every bind so it carries this row's current user and
            // position.
            itemView.setOnClickListener(new UserItemClickListener(this, checkListener, user, position));
        }

    }
}
