package app.types;

import app.model.UserProfile;

/**
 * Told when the signed-in user's profile has changed, so a screen can redraw it.
 */
public interface ProfileUpdateListener {
    /**
     * One callback that passes the new profile plus untyped extras.
     */
    void onProfileUpdated(UserProfile profile, Object... args);
}
