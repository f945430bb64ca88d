package app.util;

/**
 * Holds two Numbers of any subtype; the fields are public, mutable and may be null.
 */
public class NumberPair {

	public Number first;
	public Number second;

	public NumberPair(Number first, Number second) {
		this.first = first;
		this.second = second;
	}

}
