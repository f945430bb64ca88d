/*
 * Adds positional reads to LinkedHashMap so a list adapter can index the entries. Positions follow
 * insertion order, and putting an existing key again keeps that key's place.
 */
package model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order and can also be read by position, as a list adapter does.
 */
public class IndexedMap<K, V> extends LinkedHashMap<K, V> {

    /** The value at the given position in insertion order, or null when out of range. */
    public V getValueAt(int position) {
        if (position < 0 || position >= size()) {
            return null;
        }
        // Copies every value into a new list on each call, so one read costs time in proportion to
        // the map's size.
        return new ArrayList<>(values()).get(position);
    }
}
