/*
 * One callback that carries the stored balance plus untyped extra arguments.
 */
package app.types;

/** Told the new coin balance whenever AppPreferences.setCoins stores one. */
public interface CoinListener {
    void onCoinsChanged(int coins, Object... args);
}
