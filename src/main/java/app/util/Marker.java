package app.util;

/**
 * Empty interface with no methods; implementing it adds only a type.
 */
public interface Marker {
}
