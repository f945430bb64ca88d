/*
 * Plain holder, and getName returns the name field, which may be null.
 */
package app.model;

/**
 * One member of a group: user id, user name and picture URL.
 */
public class GroupMember {
    public String id;
    public String name;
    public String photoUrl;

    public String getName() {
        return name;
    }
}
