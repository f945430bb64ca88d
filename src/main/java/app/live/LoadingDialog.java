/*
 * Shows a full-window dialog that cannot be cancelled and, once it is shown, clears the stored
 * preferences and replaces the given activity with LoginActivity in a new, cleared task. All of
 * the work is started from show(), and onCreate only sets up the window. The activity passed to
 * the constructor is both the Intent's context and the activity finished at the end.
 */
package app.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.LoginActivity;

/**
 * The log-out step: shows a spinner while the session is cleared, then opens the sign-in screen in a
 * fresh task, so Back cannot return to the signed-in screens.
 */
public class LoadingDialog extends Dialog {

    /**
     * Kept so that the posted Runnable can start the next screen from this activity and then
     * finish it.
     */
    public final Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.NewDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework rejects it
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        // Back presses and outside taps cannot dismiss the dialog while the session is being
        // cleared.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Runs after the spinner is drawn.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                App.getPreferences().clearAll();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The dialog is dismissed before the activity finishes, so its window is not left
                // attached to a finishing activity.
                dismiss();
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
