/*
 * Shows room comments from a list that the caller owns. Each row gets the author name, the text
 * and an avatar loaded through App's image loader. The caller adds to the list and then notifies
 * this adapter, which only reads the list.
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

import app.signal.ChatMessage;

/**
 * Comments of a live room, one viewer_chat_repeat_item row each.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

    public final Context context;
    /**
     * Kept by reference, not copied, so changes the caller makes appear after a notify call.
     */
    public final ArrayList<ChatMessage> messages;

    public ChatAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(context).inflate(R.layout.viewer_chat_repeat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        ChatMessage message = messages.get(position);
        holder.titleText.setText(message.getUserName());
        holder.contentText.setText(message.getText());
        // ic_avatar is both the placeholder and the error image, so a failing avatar URL still
        // shows the default picture, scaled to the view by fit and centerCrop.
        App.getImageLoader().load(message.getAvatarUrl()).placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar).fit().centerCrop().into(holder.avatar);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ChatHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView contentText;
        public final ImageView avatar;

        /**
         * Looks up the three views once per row view, so binding does not repeat findViewById.
         */
        public ChatHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txtTitle);
            contentText = itemView.findViewById(R.id.txtContent);
            avatar = itemView.findViewById(R.id.imgChatUser);
        }
    }
}
