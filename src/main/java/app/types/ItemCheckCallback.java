/*
 * Generic over the item type; position is the item's index in its list.
 */
package app.types;

/** A tap or check on a list item. */
public interface ItemCheckCallback<T> {
    void onItemClick(T item, int position, Object... args);
}
