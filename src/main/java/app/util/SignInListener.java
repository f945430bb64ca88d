/*
 * Once the task completes, successfully or not, starts the helper client's sign-in intent from the
 * helper's activity with request code 100.
 */
package app.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SignInListener implements OnCompleteListener<Void> {

        public final SignInHelper helper;
    public SignInListener(final SignInHelper signInHelper) {
        this.helper = signInHelper;
    }
        @Override
        public void onComplete(Task<Void> task) {
            helper.activity.startActivityForResult(helper.client.getSignInIntent(), 100);

        }
    }
