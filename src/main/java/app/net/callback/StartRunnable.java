/*
 * Runs on the main looper just before the request is queued. It marks the ApiCall as loading, so
 * later execute() calls return early unless allowParallel is set, and it asks the callback to show
 * its loader.
 */
package app.net.callback;

public class StartRunnable implements Runnable {
            public final ApiCall apiCall;public final String tag;public final ApiCallback callback;

            public StartRunnable(ApiCall apiCall, String tag, ApiCallback callback) {
                this.apiCall = apiCall;
                this.tag = tag;
                this.callback = callback;
            }

            @Override
            public void run() {
                apiCall.loading = true;
                if (callback != null) {
                    callback.onLoading(true);
                }
            }
        }
