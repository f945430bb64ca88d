/*
 * Wraps a single TextView so it can be passed around as the received-coins target, with no logic
 * of its own.
 */
package app.gift.ui;

import android.widget.TextView;

/** The text that AppPreferences.setReceivedCoins keeps showing the received-coins total. */
public class ReceivedCoinsListener {
    public final TextView receivedCoinsText;

    public ReceivedCoinsListener(TextView receivedCoinsText) {
        this.receivedCoinsText = receivedCoinsText;
    }
}
