/*
 * Shows withdraw requests in a RecyclerView, one row per WithdrawRequest, with amount, status,
 * creation date and cancellation message. A row hides its date or message line when that text is
 * empty. Clicks go through a WithdrawItemClickListener to the optional listener field, which
 * callers set after construction.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.types.ItemCheckCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter loading previous withdraw.
 */
public class WithdrawRequestAdapter extends RecyclerView.Adapter  {
    public final List<WithdrawRequest> items;
    public ItemCheckCallback<WithdrawRequest> listener = null;

    public WithdrawRequestAdapter(List<WithdrawRequest> items) {
        // A null list is replaced with an empty one, so getItemCount and onBindViewHolder never
        // see null.
        this.items = items != null ? items : new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_tools_withdraw_req_list_item, parent, false);
        return new WithdrawRequestViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)  {
        // The cast holds because onCreateViewHolder creates only WithdrawRequestViewHolder.
        WithdrawRequestViewHolder h = (WithdrawRequestViewHolder) holder;
        WithdrawRequest item = items.get(position);

        // Read at bind time, so a listener set later applies only to rows bound after that.
        ItemCheckCallback<WithdrawRequest> listener = this.listener;

        h.cancelledText.setVisibility((item.getCancelledMsg().isEmpty()) ? View.GONE: View.VISIBLE);
        h.dateText.setVisibility((item.getCreatedDate().isEmpty()) ? View.GONE : View.VISIBLE);

        // A null or negative amount shows as 0.0; an amount of 12.5 shows as "$12.5" through
        // String.valueOf.
        float amt =(item.withdrawAmount == null || item.withdrawAmount < 0) ? 0 : item.withdrawAmount;
        h.amountText.setText(AppUtils.getString(R.string.str_requested_amount) + " : $" + String.valueOf(amt));
        // A request with a null status is displayed as pending.
        h.statusText.setText(AppUtils.getString(R.string.str_withdraw_status) + " : " + ((item.status != null) ? item.status.name() : WithdrawRequest.WithdrawStatus.pending.name() ));
        h.dateText.setText(AppUtils.getString(R.string.str_created_on) + " : " + item.getCreatedDate());
        h.cancelledText.setText(AppUtils.getString(R.string.str_cancelled_msg) + " : " + item.getCancelledMsg());

        // Each bind attaches a new listener holding the current item and position, replacing the
        // one from the recycled row.
        h.itemView.setOnClickListener(new WithdrawItemClickListener(h, listener, item, position));
    }

    /**
     * Holder with UI refs
     */
    public static class WithdrawRequestViewHolder extends RecyclerView.ViewHolder   {
        public final TextView amountText;
        public final TextView statusText;
        public final TextView dateText;
        public final TextView cancelledText;

        /**
         * Looks up the four text views once per row, so binding does not search the layout again.
         */
        public WithdrawRequestViewHolder(View itemView) {
            super(itemView);

            this.amountText = (TextView)itemView.findViewById(R.id.txtReqAmount);
            this.statusText = (TextView)itemView.findViewById(R.id.txtStatus);
            this.dateText = (TextView)itemView.findViewById(R.id.txtDate);
            this.cancelledText = (TextView)itemView.findViewById(R.id.txtCancelledMsg);
        }


    }


}
