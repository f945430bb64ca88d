package app.wallet;

public class CoinPurchaseCallback extends l.c.a.a.j_2.c_2 {

    public final CoinsFragment fragment;
    public final Coin coin;
    public final l.c.a.a.y purchase;

    public CoinPurchaseCallback(CoinsFragment fragment, Coin coin, l.c.a.a.y purchase) {
        this.fragment = fragment;
        this.coin = coin;
        this.purchase = purchase;
    }

    @Override // l.c.a.a.j_2.c_2
    public void a(l.c.a.a.e_2 requests) {
        try {
            String purchaseData = this.purchase.e;
            l.c.a.a.p listener = new l.c.a.a.p<>();
            l.c.a.a.c_2.k_2 requestsImpl = (l.c.a.a.c_2.k_2) requests;
            // consume the purchase before the transaction is saved
            requestsImpl.this$0.a(new l.c.a.a.l_2(purchaseData), requestsImpl.a(listener), requestsImpl.a);
            CoinsFragment.saveTransaction(this.fragment, this.coin, this.purchase.b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
