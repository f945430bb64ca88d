/*
 * Posted by ApiCall.execute() when no network is available. It shows the no-network toast and, if
 * a callback exists, passes it a VolleyError with the message NoConnection; onError is the only
 * callback method it calls.
 */
package app.net.callback;

import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.fenleto.liveplus.R;

public class OfflineRunnable implements Runnable {

                public final ApiCallback callback;

                public OfflineRunnable(ApiCall apicall,ApiCallback callback) {

                    this.callback = callback;
                }

                @Override
                public void run() {
                    AppUtils.showToast(R.string.noNet);
                    if (callback != null) {
                        callback.onError(new VolleyError("NoConnection"));
                    }
                }
            }
