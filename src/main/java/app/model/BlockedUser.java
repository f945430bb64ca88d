/*
 * Plain data holder, and all three fields stay null until set.
 */
package app.model;

/**
 * A user the signed-in user has blocked, as listed by BlockListFragment.
 */
public class BlockedUser {
    public String userId;
    public String name;
    public String profilePic;
}
