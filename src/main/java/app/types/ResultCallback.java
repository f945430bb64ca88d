/*
 * Delivers a result from a ProfileSheetFragment, along with its profile and any extra arguments.
 */
package app.types;

import app.model.UserProfile;
import app.profile.ProfileSheetFragment;

public interface ResultCallback {
    void onResult(ProfileSheetFragment fragment, UserProfile profile, Object... args);
}
