/*
 * Finishes a completed in-app purchase once the Checkout billing connection is ready: onReady
 * consumes the purchase by its token, then has CoinsFragment record the coin pack and order id
 * with the server. CoinsFragment creates one of these for each successful purchase flow and hands
 * it to whenReady.
 */
package app.wallet;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchase;

public class CoinPurchaseCallback extends Checkout.EmptyListener {

    public final CoinsFragment fragment;
    public final Coin coin;
    public final Purchase purchase;

    public CoinPurchaseCallback(CoinsFragment fragment, Coin coin, Purchase purchase) {
        this.fragment = fragment;
        this.coin = coin;
        this.purchase = purchase;
    }

    @Override // org.solovyev.android.checkout.Checkout.EmptyListener
    public void onReady(BillingRequests requests) {
        try {
            // The token identifies the purchase to consume, while the orderId is what the server
            // is sent.
            String purchaseData = this.purchase.token;
            EmptyRequestListener<Object> listener = new EmptyRequestListener<>();
            // consume the purchase before the transaction is saved
            requests.consume(purchaseData, listener);
            CoinsFragment.saveTransaction(this.fragment, this.coin, this.purchase.orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
