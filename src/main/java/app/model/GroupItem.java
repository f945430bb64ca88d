/*
 * Mutable holder; isSelected only reads the field, which starts false, so a selection is toggled
 * by writing selected directly.
 */
package app.model;

/**
 * One group as listed: id, name, owner and picture. selected is the tick of a group picker row.
 */
public class GroupItem {
    public String groupId;
    public String name;
    public String ownerId;
    public String photoUrl;
    public boolean selected = false;

    public boolean isSelected() {
        return selected;
    }
}
