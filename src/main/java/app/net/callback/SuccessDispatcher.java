/*
 * Main-thread half of a successful reply. It hands the body to onSuccess, then calls
 * onLoading(false) and onComplete(true) in that order, and does nothing when the call was made
 * without a callback.
 */
package app.net.callback;

public class SuccessDispatcher implements Runnable {
            public final SuccessListener listener;
            public final String response;

            public SuccessDispatcher(SuccessListener listener, String response) {
                this.listener = listener;
                this.response = response;
            }

            @Override
            public void run() {
                if (listener.callback != null) {
                    listener.callback.onSuccess(response);
                    listener.callback.onLoading(false);
                    listener.callback.onComplete(true);
                }
            }
        }
