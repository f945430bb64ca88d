/*
 * Shows users as rows of avatar and name, with the avatar address built by Constants.imageUrl from
 * the user's id. The image request is wrapped in a try/catch, so if building or starting it
 * throws, the row still shows its name and the bind finishes. Inflation uses the parent's context.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.util.ArrayList;

import app.model.UserSummary;
import app.util.Constants;
import common.util.DebugLog;
import com.squareup.picasso.RequestCreator;

public class UserAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference and must be non-null, because getItemCount calls size() on it directly.
     */
    public ArrayList<UserSummary> users;

    public UserAdapter(Context ctx, ArrayList<UserSummary> items) {
        users = items;
    }
    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserHolder userHolder = ((UserHolder)holder);
        // The name is set before the try, so it still shows if the image request throws.
        userHolder.nameText.setText(users.get(position).name);
        try{
            RequestCreator imageRequest = App.getImageLoader().load(Constants.imageUrl(users.get(position).getUserId()));
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.placeholder(R.drawable.ic_avatar);
            // A picture that fails to load shows the same ic_avatar as the placeholder.
            imageRequest.error(R.drawable.ic_avatar);
            imageRequest.into(userHolder.avatar, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout params of the row XML's root are not applied, and
        // RecyclerView gives the row default params from its layout manager when adding it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_repeat_item,null);
        return new UserHolder(view);
    }

    public class UserHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView nameText;

        public UserHolder(View v) {
            super(v);
            avatar=(ImageView)v.findViewById(R.id.userImage);
            nameText=(TextView)v.findViewById(R.id.userName);
            DebugLog.setRegularFont(nameText);
        }
    }
}
