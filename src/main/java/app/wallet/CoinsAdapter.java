/*
 * Adapts a caller-owned list of Coin rows to a RecyclerView with two row layouts, chosen by the
 * Coin type's ordinal. Binding writes the coin count on every row, adds the name and price on pack
 * rows, and attaches a click that sends the row to one of the two callbacks. The list is held by
 * reference, so the caller changes it and then notifies the adapter.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.types.ItemCheckCallback;
import app.types.ItemListener;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import java.util.List;

/**
 * The coin list: the available-coins row (Coin.Type.availCoins) and one row per pack. A tap on a
 * pack goes to clickCallback, a tap on the available-coins row to itemListener.
 */
public class CoinsAdapter extends RecyclerView.Adapter {
    public final List<Coin> coins;
    public final ItemListener<Coin> itemListener;
    public final ItemCheckCallback<Coin> clickCallback;

    public CoinsAdapter(List<Coin> coins, ItemListener<Coin> itemListener, ItemCheckCallback<Coin> clickCallback) {
        this.coins = coins;
        this.itemListener = itemListener;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the other methods are never asked for a position.
        return coins != null ? coins.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for availCoins and 1 for pack, matching the check in onCreateViewHolder.
        return coins.get(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than availCoins's ordinal gets the pack layout.
        int layout = viewType == Coin.Type.availCoins.ordinal() ? R.layout.wallet_coins_header_item : R.layout.wallet_coins_repeat_item;
        return new CoinViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CoinViewHolder viewHolder = (CoinViewHolder) holder;
        final Coin coin = coins.get(position);
        // Example: 250 coins shows "250 " followed by the str_coins text.
        viewHolder.coinsText.setText(coin.coinCount + " " + AppUtils.getString(R.string.str_coins));
        if (coin.type == Coin.Type.availCoins) {
            // The header row only forwards the tap to itemListener; its name and price views are
            // never touched, so the header layout need not contain them.
            viewHolder.itemView.setOnClickListener(view -> itemListener.onItemClick(coin, position));
        } else {
            viewHolder.nameText.setText(coin.name);
            // The price follows the Usd string directly with no separator, for example the Usd
            // text then "4.99".
            viewHolder.priceText.setText(AppUtils.getString(R.string.Usd) + coin.price);
            // The position passed on is the one captured when the row was bound.
            viewHolder.itemView.setOnClickListener(view -> clickCallback.onItemClick(coin, position));
        }
    }

    public static class CoinViewHolder extends RecyclerView.ViewHolder {
        public final TextView coinsText;
        public final TextView nameText;
        public final TextView priceText;

        public CoinViewHolder(View view) {
            super(view);
            // findViewById returns null for ids a layout lacks; each row type reads only the views
            // it uses.
            this.coinsText = (TextView) view.findViewById(R.id.txtCoins);
            this.nameText = (TextView) view.findViewById(R.id.txtPackName);
            this.priceText = (TextView) view.findViewById(R.id.txtPrice);
        }
    }
}
