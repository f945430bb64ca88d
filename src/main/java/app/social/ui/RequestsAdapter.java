/*
 * Lists incoming follow requests, each row with an avatar, a name and two answer buttons. On every
 * bind, each button gets its own click object built with this adapter, the row position and the
 * holder. respond sends the answer with FollowRequestActionRequest and turns both buttons off
 * while the request runs. It toasts the server's message; only when the status is "true" does it
 * drop the row and update emptyText. A null or empty reply, a parse failure or a network error
 * leaves the list as it was.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.json.JSONObject;

import app.net.FollowRequestActionRequest;
import app.net.RequestAction;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

/**
 * Incoming follow requests, each row with Accept and Decline. An answered request leaves the list.
 */
public class RequestsAdapter extends RecyclerView.Adapter {

    /** One pending request: the user who asked to follow. */
    public static class FollowRequest {
        public String userId;
        public String userName;
        public String profilePic;
    }

    public Context context;
    public ArrayList<FollowRequest> requests;
    /**
     * Shown by respond when the last request is removed and hidden after any other successful
     * removal.
     */
    public CompatTextView emptyText;

    public RequestsAdapter(Context context, ArrayList<FollowRequest> requests, CompatTextView emptyText) {
        this.context = context;
        this.requests = requests;
        this.emptyText = emptyText;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestHolder(LayoutInflater.from(context).inflate(R.layout.followrequest_repeatitem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        RequestHolder holder = (RequestHolder) holder1;
        FollowRequest request = requests.get(position);
        // The avatar icon is shown while the picture loads and stays if it fails; fit makes the
        // load wait for the view's size.
        RequestCreator avatarRequest = App.getImageLoader().load(request.profilePic);
        avatarRequest.fit();
        avatarRequest.centerCrop();
        avatarRequest.placeholder(R.drawable.ic_avatar);
        avatarRequest.error(R.drawable.ic_avatar);
        avatarRequest.into(holder.avatar, null);
        holder.nameText.setText(request.userName);
        // The click objects are rebuilt on each bind, so they carry the position and holder from
        // the latest bind.
        holder.acceptText.setOnClickListener(new RequestAcceptClick(this, position, holder));
        holder.declineText.setOnClickListener(new RequestDeclineClick(this, position, holder));
    }

    /**
     * Sends the answer; on success the row at position is removed and the server's message shown.
     */
    public void respond(String userId, String userName, RequestAction action, final int position, final RequestHolder holder) {
        new FollowRequestActionRequest(userId, action).execute(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // With no reply text, nothing happens at all: no toast, and the row and buttons
                // stay as they are.
                if (response == null || response.equals("")) return;
                try {
                    JSONObject json = new JSONObject(response);
                    // The message is toasted before the status is checked, so a refused answer
                    // still shows the server's text. A missing "message" key throws before the
                    // status is read, and the list does not change.
                    AppUtils.showToast(json.getString("message"));
                    // Compared case-insensitively, so "TRUE" also counts; any other value keeps
                    // the row.
                    if (json.getString("status").equalsIgnoreCase("true")) {
                        // remove shifts later rows up by one, and notifyDataSetChanged rebinds
                        // them all so their buttons take the new indexes. For example, answering B
                        // at index 1 in [A, B, C] leaves [A, C], and C is bound again at index 1.
                        requests.remove(position);
                        notifyDataSetChanged();
                        emptyText.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; the request stays listed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception error) {
                // A network failure shows a generic retry toast and keeps the row.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean isLoading) {
                // Both answers are disabled while one is on its way.
                holder.acceptText.setEnabled(!isLoading);
                holder.declineText.setEnabled(!isLoading);
            }
        });
    }

    public class RequestHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public CompatTextView nameText, acceptText, declineText;

        public RequestHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.imguser);
            nameText = v.findViewById(R.id.name_txt);
            acceptText = v.findViewById(R.id.accept_txt);
            declineText = v.findViewById(R.id.decline_txt);
        }
    }
}
