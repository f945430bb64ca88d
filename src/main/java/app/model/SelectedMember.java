/*
 * Plain holder with public fields, all null until they are assigned.
 */
package app.model;

/**
 * A member picked for a new group. phone holds the picture URL, as in Contact.
 */
public class SelectedMember {
    public String id;
    public String name;
    public String phone;
}
