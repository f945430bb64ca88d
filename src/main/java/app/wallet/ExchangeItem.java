package app.wallet;

/**
 * An entry of the exchange screen's item callback; the screen shows no list, so it carries no data.
 */
public class ExchangeItem {
}
