/*
 * A plain data holder, built by fromJson from one pack object or created directly as the header
 * row. CoinsAdapter uses type to choose the row layout and where a tap goes. All fields are public
 * and mutable.
 */
package app.wallet;

import org.json.JSONObject;

/**
 * A coin pack from the pack list, or the available-coins row that heads the list (Type.availCoins,
 * which has no product and only coinCount).
 */
public class Coin {

    /**
     * Each constant's ordinal is the adapter's view type, so order matters: availCoins is 0 and
     * pack is 1.
     */
    public enum Type {
        availCoins, pack
    }

    /**
     * Defaults to pack, so every coin from fromJson is a pack row.
     */
    public Type type = Type.pack;
    public String id;
    public String name;
    public int coinCount;
    public String price;
    public String productId;

    public Coin() {
    }

    public Coin(Type type) {
        this.type = type;
    }

    /**
     * Missing keys become "" (coins 0); an exception part-way through leaves the remaining fields
     * unset.
     */
    public static Coin fromJson(JSONObject json) {
        Coin coin = new Coin();
        try {
            // has() guards each key, so a missing key never throws, but a present key of the wrong
            // type does: "coins":"ten" makes getInt throw.
            coin.id = json.has("package_id") ? json.getString("package_id") : "";
            coin.name = json.has("package_name") ? json.getString("package_name") : "";
            coin.coinCount = json.has("coins") ? json.getInt("coins") : 0;
            coin.price = json.has("price") ? json.getString("price") : "";
            coin.productId = json.has("product_identifier") ? json.getString("product_identifier") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return coin;
    }

    /** The Play product id of the pack; "" for the available-coins row. */
    public String getProductId() {
        // A null productId, as on a row not built by fromJson, is returned as "".
        return productId == null ? "" : productId;
    }
}
