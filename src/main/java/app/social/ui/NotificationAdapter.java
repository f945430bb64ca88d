/*
 * Shows notification rows with an avatar, a title, a message and a time, and
 * NotificationHolder.bind fills each row. Tapping a row passes the item and its position to the
 * ItemCheckCallback given to the constructor, then sends a ReadNotificationRequest for the item's
 * id. With no callback, a tap does nothing, not even the request. Holders are static and receive
 * the listener as a parameter, so they hold no reference to the adapter. getItemId returns the
 * position, so an id follows the row index, not the notification.
 */
package app.social.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.model.NotificationItem;
import app.net.ReadNotificationRequest;
import app.net.callback.ApiCallback;
import app.types.ItemCheckCallback;
import app.util.AppUtils;
import com.squareup.picasso.RequestCreator;

public class NotificationAdapter extends RecyclerView.Adapter {

    public ArrayList<NotificationItem> items;
    public Context context;
    /**
     * May be null; bind then leaves row taps without effect.
     */
    public ItemCheckCallback<NotificationItem> clickListener = null;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> items,ItemCheckCallback<NotificationItem> clickListener) {
        this.context = context;
        // A null list becomes an empty one; a non-null list is kept by reference.
        this.items = items!=null?items:new ArrayList<NotificationItem>();
        this.clickListener = clickListener;
    }
    @Override
    public int getItemCount() {
        // Checks for null again because items is a public field that can be reassigned after
        // construction.
        return this.items!=null?this.items.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationHolder notificationHolder = ((NotificationHolder)holder);
        // The holder does all the binding. The current listener is passed on every bind, so a
        // recycled holder never keeps an older one.
        notificationHolder.bind(items.get(position), position, clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activities_layout_item, parent, false);
        return new NotificationHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so two different notifications shown at the same index over
        // time get the same id.
        return position;
    }

    /**
     * A static holder: everything it binds comes through the parameters of bind.
     */
    public static class NotificationHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout notificationLayout;
        public final ImageView avatarImage;
        public final TextView titleText;
        public final TextView contentText;
        public final TextView timeText;

        public NotificationHolder(View v) {
            super(v);
            notificationLayout = (RelativeLayout) v.findViewById(R.id.notification_rela);
            v.findViewById(R.id.layoutRoot);

            //User picture layout
            LinearLayout layoutPic = (LinearLayout)v.findViewById(R.id.layoutUserPic);
            ImageView imgUser1 = (ImageView)v.findViewById(R.id.imgUser1);
            ImageView imgUser2 = (ImageView)v.findViewById(R.id.imgUser2);
            // The third user image view is the one that shows the notification's avatar.
            avatarImage = (ImageView)v.findViewById(R.id.imgUser3);


            LinearLayout layoutMsg = (LinearLayout)v.findViewById(R.id.layoutMessage);
            titleText = (TextView)v.findViewById(R.id.txtTitle);
            contentText = (TextView)v.findViewById(R.id.txtContent);
            timeText = (TextView)v.findViewById(R.id.txtTime);
            TextView dateText = (TextView)v.findViewById(R.id.txtDate);
        }

        public void bind(final NotificationItem item, final int position,final ItemCheckCallback<NotificationItem> listener) {
            // An empty or null profilePic becomes a null load, which makes Picasso show the
            // placeholder without sending a request. error() covers a picture that fails to load,
            // so ic_avatar appears in both cases.
            RequestCreator imageRequest = App.getImageLoader()
                    .load(TextUtils.isEmpty(item.profilePic) ? null : item.profilePic);
            imageRequest.placeholder(R.drawable.ic_avatar);
            imageRequest.error(R.drawable.ic_avatar);
            imageRequest.fit();
            imageRequest.centerCrop();
            imageRequest.into(avatarImage, null);
            // item.title must be non-null. A title of "Request Accepted" in any letter case is
            // replaced by the localized follow-accepted string; any other title is shown as
            // received.
            if(item.title.equalsIgnoreCase("Request Accepted")){
                titleText.setText(AppUtils.getString(R.string.str_val_follow_accept));
            }else{
                titleText.setText(item.title);
            }
            contentText.setText(item.message);
            // createdAt is shown as received, with no formatting.
            timeText.setText(item.createdAt);
            // A new listener is made on each bind and captures this item and position, replacing
            // the listener a recycled holder had.
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the callback and the read request depend on the listener; when it is
                    // null, neither happens.
                    if (listener != null) {
                        listener.onItemClick(item,position);
                        // The request is sent after onItemClick returns, using the id captured at
                        // bind time.
                        sendAcceptRequest(item.id);
                    }
                }
            });
        }

        /**
         * Sends one ReadNotificationRequest built from the notification id. Loading and error events are
         * ignored.
         */
        private void sendAcceptRequest(String id){
            ReadNotificationRequest apiRequest = new ReadNotificationRequest(id);
            apiRequest.execute(new ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    try{
                        // A null or non-JSON result, or a missing or non-boolean status, throws
                        // and is caught and printed. No view is changed in any case.
                        JSONObject object = new JSONObject(result);
                        if(object.getBoolean("status")){
                            object.getBoolean("status");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onLoading(boolean b) {

                }
            });
        }
    }
}
