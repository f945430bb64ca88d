package app.util;

/**
 * A width and a height in pixels; the fields are public and mutable.
 */
public class NumberPair {

	public int width;
	public int height;

	public NumberPair(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
