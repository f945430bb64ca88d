/*
 * Holds a contact's id, name, phone number, photo URL and favorite flag.
 */
package app.model;

public class Contact {
    public String id;
    public String name;
    public String phone;
    public String photoUrl;
    public boolean favorite;
}
