/*
 * Receives Volley errors for one ApiCall, clears its loading flag at once, then moves reporting to
 * the main thread through the call's handler. There, a connection failure or a missing callback
 * shows a toast, and any other error goes to onError. A present callback then always gets
 * onLoading(false) followed by onComplete(false).
 */
package app.net.callback;

import app.util.AppUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenleto.liveplus.R;

public class ErrorListener implements Response.ErrorListener {

                public final ApiCall apiCall;
                public final String tag;
                public final ApiCallback callback;

                public ErrorListener(ApiCall apiCall, String tag, ApiCallback callback) {
                    this.apiCall = apiCall;
                    this.tag = tag;
                    this.callback = callback;
                }

                @Override
                public void onErrorResponse(final VolleyError error) {
                    // Cleared before posting, so the call can be executed again even before the
                    // runnable runs.
                    apiCall.loading = false;
                    apiCall.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            error.toString();
                            try {
                                String res = new String(error.networkResponse.data);
                            } catch (Exception e) {
                            }
                            // handle error on UI thread
                            if (error instanceof NoConnectionError) {
                                AppUtils.showToast(R.string.str_check_network);
                            } else if (callback != null) {
                                callback.onError(error);
                            } else {
                                AppUtils.showToast(R.string.str_check_network);
                            }
                            // hide loader
                            if (callback != null) {
                                callback.onLoading(false);
                                callback.onComplete(false);
                            }
                        }
                    });
                }
            }
