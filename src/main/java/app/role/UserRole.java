/*
 * Three room roles, looked up by name through fromValue.
 */
package app.role;

/**
 * Role of a member in a live room: the host (admin), a guest on a seat, or a viewer.
 */
public enum UserRole {
    admin,
    guest,
    viewer;

    /**
     * Matching ignores case. Null or an unknown name gives viewer.
     */
    public static UserRole fromValue(String value) {
        // equalsIgnoreCase returns false for null, so a null value falls through to viewer without
        // throwing.
        for (UserRole role : values()) {
            if (role.name().equalsIgnoreCase(value)) {
                return role;
            }
        }
        return viewer;
    }
}
