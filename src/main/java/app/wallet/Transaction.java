/*
 * Holds one wallet transaction row's fields, with getType turning a missing type into an empty
 * string.
 */
package app.wallet;

/**
 * One wallet transaction as TransactionAdapter shows it.
 */
public class Transaction {
    public String id;
    public String amount;
    public String date;
    public String type;

    /** "" when the type is unknown, so the row hides it. */
    public String getType() {
        return type == null ? "" : type;
    }
}
