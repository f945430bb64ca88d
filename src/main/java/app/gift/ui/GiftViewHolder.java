/*
 * Caches the views of one gift cell so that GiftAdapter can bind a gift without repeated lookups.
 */
package app.gift.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.R;

public class GiftViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final View contentView;
    public final ImageView giftImage;
    public final TextView nameText;
    public final TextView creditsText;

    public GiftViewHolder(View v) {
        super(v);
        // Looked up by id within the inflated item. The adapter sets the width and background on
        // the root view and hides the content view for a null gift.
        rootView = v.findViewById(R.id.root);
        contentView = v.findViewById(R.id.layoutContent);
        giftImage = v.findViewById(R.id.imgGift);
        nameText = v.findViewById(R.id.txtGiftName);
        creditsText = v.findViewById(R.id.txtCredits);
    }

}
