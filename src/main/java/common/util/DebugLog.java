/*
 * Static helpers used across the app: StringBuilder shortcuts, blank checks, typeface setters
 * backed by App's shared font manager, and a signed-in check against App.getPreferences.
 */
package common.util;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenleto.liveplus.App;

import app.util.AppUtils;

/**
 * Small shared helpers: message builders, empty checks, fonts on labels, inflation and the
 * signed-in-user check.
 */
public class DebugLog {

    public static final String TAG = "LivePlus";

    public static StringBuilder message(String text) {
        return new StringBuilder(text);
    }

    /** All parts one after the other, e.g. concat("(", 3, ")") gives "(3)". */
    public static StringBuilder concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) builder.append(part);
        return builder;
    }

    /** The label text of a string resource, then the separator, added to the builder. */
    public static StringBuilder appendLabel(int resId, StringBuilder builder, String separator) {
        // Returns the same builder, so calls chain; with separator ": " the label is followed by a
        // colon and a space.
        return builder.append(AppUtils.getString(resId)).append(separator);
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** A page number as the request parameter; a prefix goes before it. */
    public static String getPageParam(String prefix, int page) {
        // Plain string concatenation: prefix "p" and page 2 give "p2".
        return prefix + page;
    }

    public static boolean isEmpty(String text) {
        // Trims first, so a string of spaces counts as empty, just as null does.
        return text == null || text.trim().isEmpty();
    }

    /** Whether a field holds nothing but blanks. */
    public static boolean isEmpty(TextView field) {
        return isEmpty(field.getText().toString());
    }

    /** Whether an id is the signed-in user's. */
    public static boolean isCurrentUser(String userId) {
        // A null or empty id is never the current user, even when no user id is stored.
        return !TextUtils.isEmpty(userId) && userId.equals(App.getPreferences().getUserId());
    }

    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        // parent only supplies the Context; root and attach go to LayoutInflater unchanged, so
        // with attach true the returned view is root, not the inflated layout.
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    public static void setRegularFont(TextView view) {
        // Reads the typeface from App's font manager on every call, so the font manager must be
        // reachable before any label is styled.
        view.setTypeface(App.getFontManager().getRegularFont());
    }

    public static void setMediumFont(TextView view) {
        view.setTypeface(App.getFontManager().getMediumFont());
    }

    public static void setIconFont(TextView view) {
        view.setTypeface(App.getFontManager().getIconFont());
    }

    public static void log(String message) {
        // Debug-level entry under the shared TAG.
        Log.d(TAG, message);
    }
}
