/*
 * Static helpers that reach resources and system services through App.getAppContext(), so they
 * work without an Activity reference and can run from adapters and request callbacks. The main
 * groups are resource lookups, toasts, keyboard control, view cleanup, cleaning server text for
 * display, file URIs, bitmap decoding and rotation, and the broadcasting flag in preferences. None
 * of them keeps state of its own.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;

import java.io.File;
import java.nio.ByteBuffer;

/** Small helpers shared by the screens: resources, toasts, keyboard, sizes and bitmaps. */
public class AppUtils {

    public static String getString(int resId) {
        return App.getAppContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(App.getAppContext(), resId);
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static void showToast(String message) {
        // A null or empty message is dropped without showing anything, including a resource string
        // that resolves to empty.
        if (message != null && !message.isEmpty()) {
            Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static int dpToPx(int dp) {
        // Converts with the display density and rounds to the nearest pixel: at density 2.0, 8 dp
        // gives 16 px; at 1.5, 3 dp gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.getAppContext().getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth() {
        // Returned in pixels, not dp.
        return App.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** Keeps the keyboard hidden until a field is touched, and lets it resize the screen. */
    public static void init(Activity activity) {
        // The two flags are ORed: STATE_HIDDEN keeps the keyboard closed when the screen opens,
        // and ADJUST_RESIZE shrinks the layout while the keyboard is up.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void hideKeyboard(View view) {
        // A null view is ignored, so callers may pass a view that is already gone; the view's
        // window token tells the input method which window to hide the keyboard for.
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because showSoftInput acts on the focused view; unlike
        // hideKeyboard, this method needs a non-null view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) App.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void clearFocus(View view) {
        // Clears focus, then hides the keyboard using the same view's window token.
        view.clearFocus();
        hideKeyboard(view);
    }

    /** Drops the drawables and listeners of a screen's views when it goes away. */
    public static void unbindDrawables(View view) {
        if (view == null) return;
        Drawable background = view.getBackground();
        // Detaching the callback stops the background drawable from holding a reference to the
        // view.
        if (background != null) background.setCallback(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are unbound depth-first before their parent removes them.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView throws on removeAllViews, so its children are only unbound and never
            // removed.
            if (!(view instanceof AdapterView)) group.removeAllViews();
        }
    }

    /** Text from the server as shown in a field: null and "null" show as empty. */
    public static String toDisplayText(String value) {
        // Example: null gives "", and so does "NULL"; "Nullable" stays as it is, because the whole
        // value must equal null, ignoring case.
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    public static boolean isValidEmail(String email) {
        // A null e-mail is rejected before the pattern is tried.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Uri getUriForFile(File file) {
        Context context = App.getAppContext();
        // The authority is the package name plus ".provider"; it must match the FileProvider
        // authority declared for the app, or the lookup fails.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /** Stores whether the signed-in user is broadcasting now ("yes"/"no", read by Home). */
    public static void setBroadcasting(boolean broadcasting) {
        App.getPreferences().setLive(broadcasting ? "yes" : "no");
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Aspect ratio is not kept: the result is exactly width by height, with filtering on for
        // smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A captured JPEG frame as a bitmap, turned upright by its rotation in degrees. */
    public static Bitmap imageToBitmap(Image image, int rotationDegrees) {
        // Only plane 0 is read, which for a JPEG image holds the whole compressed frame.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // With zero rotation, the decoded bitmap is returned as it is, without a rotated copy.
        if (rotationDegrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        // Example: a 640x480 frame with 90 degrees comes back 480x640, since the rotation matrix
        // sets the new bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static RecyclerView.ItemDecoration itemDecoration() {
        // A vertical-list divider drawn between rows, built on the application context.
        return new DividerItemDecoration(App.getAppContext(), DividerItemDecoration.VERTICAL);
    }

    public static void log(String message) {
        // Every message goes out under one fixed tag at debug level.
        Log.d("LivePlus", message);
    }
}
