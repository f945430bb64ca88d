/*
 * A one-method callback; the caller decides what the untyped varargs carry.
 */
package app.types;

/**
 * Told when an action (a follow, unfollow or block on the profile screen) has succeeded.
 */
public interface ActionCallback {
    void onResult(Object... args);
}
