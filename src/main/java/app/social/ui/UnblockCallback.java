package app.social.ui;

import android.view.View;

import com.fenleto.liveplus.R;

import org.json.JSONObject;

import app.model.BlockedUser;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

public class UnblockCallback implements ApiCallback {
    public final BlockedAdapter adapter;
    public final int position;
    public final BlockedAdapter.BlockedHolder holder;
    public final BlockedUser user;

    public UnblockCallback(BlockedAdapter blockedAdapter,int position,BlockedAdapter.BlockedHolder blockedHolder){
        adapter = blockedAdapter;
        this.position=position;
        holder=blockedHolder;
        user = blockedAdapter.blockedUsers.get(position);
    }

    @Override
    public void onSuccess(String result) {
        // A null or empty body is dropped silently, with no message and no change to the list.
        if (result != null && !result.equals("")) {
            try {
                JSONObject jResult = new JSONObject(result);
                // The server message is shown before status is checked, so it appears on failure
                // too. A missing key throws into the catch.
                AppUtils.showToast(jResult.getString("message"));
                // The row is removed only when status reads "true" in any case. Removal takes the
                // user the row showed when tapped, so an earlier removal cannot shift it onto
                // another row, and the full refresh then rebinds every row with fresh positions.
                if(jResult.getString("status").equalsIgnoreCase("true")){
                    adapter.blockedUsers.remove(user);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception error) {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading) {

        if (holder != null) {
            // The unblock text is disabled while the request runs, so one row cannot send it
            // twice.
            holder.unblockText.setEnabled(!isLoading);
        }

        if(adapter.emptyView!=null){
            // The empty view is shown while loading and hidden afterwards, so it acts as the
            // loading indicator.
            adapter.emptyView.setVisibility(isLoading?View.VISIBLE:View.GONE);
        }
    }
}
