/*
 * Binds a list of Transaction records to RecyclerView rows that show id, amount, type and date,
 * each after a string-resource label. The list given to the constructor is kept as the backing
 * data, so the caller changes it and notifies the adapter; a null list becomes an empty one.
 */
package app.wallet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.types.ItemCheckCallback;
import app.util.AppUtils;

import common.util.DebugLog;

import com.fenleto.liveplus.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter {

    public final List<Transaction> transactions;
    public ItemCheckCallback<Transaction> itemClickListener = null;

    /**
     * Caches the four text views of one wallet_transaction_repeat_item row so that binding does no
     * view lookups.
     */
    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        public final TextView idText;
        public final TextView amountText;
        public final TextView typeText;
        public final TextView dateText;

        public TransactionViewHolder(View view) {
            super(view);
            this.idText = (TextView) view.findViewById(R.id.txtTranasactionId);
            this.amountText = (TextView) view.findViewById(R.id.txtTranasactionAmount);
            this.typeText = (TextView) view.findViewById(R.id.txtTranasactionType);
            this.dateText = (TextView) view.findViewById(R.id.txtTranasactionDate);
        }
    }

    public TransactionAdapter(List<Transaction> list) {
        this.transactions = list == null ? new ArrayList<>() : list;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<Transaction> list = this.transactions;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TransactionViewHolder(DebugLog.inflate(viewGroup, R.layout.wallet_transaction_repeat_item, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TransactionViewHolder transactionViewHolder = (TransactionViewHolder) viewHolder;
        Transaction transaction = this.transactions.get(i);
        TextView idText = transactionViewHolder.idText;
        StringBuilder builder = new StringBuilder();
        DebugLog.appendLabel(R.string.TransactionId, builder, " : ");
        idText.setText(builder.append(transaction.id).toString());
        TextView amountText = transactionViewHolder.amountText;
        StringBuilder builder1 = new StringBuilder();
        DebugLog.appendLabel(R.string.TransactionAmount, builder1, " $");
        amountText.setText(builder1.append(transaction.amount).toString());
        transactionViewHolder.typeText.setText(AppUtils.getString(R.string.TransactionType) + " " + transaction.getType());
        TextView dateText = transactionViewHolder.dateText;
        StringBuilder builder2 = new StringBuilder();
        DebugLog.appendLabel(R.string.TransactionDate, builder2, " ");
        dateText.setText(builder2.append(transaction.date).toString());
        // A transaction with an empty type hides the type row. Because rows are recycled, the row
        // is made visible again on the next bind whose type is not empty.
        transactionViewHolder.typeText.setVisibility(!transaction.getType().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
