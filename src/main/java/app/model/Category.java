/*
 * Holds a category's id, name and icon URL as public fields.
 */
package app.model;

public class Category {

    public String id;
    public String name;
    public String iconUrl;

    public String getId() {
        return id;
    }
}
