/*
 * Same signature as ItemCheckCallback; an adapter may take both to route different taps.
 */
package app.types;

/** A tap on a list item. */
public interface ItemListener<T> {
    void onItemClick(T item, int position, Object... args);
}
