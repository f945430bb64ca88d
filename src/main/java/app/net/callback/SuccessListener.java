/*
 * Volley success listener for one ApiCall. It clears the call's loading flag as soon as the reply
 * arrives, then posts a SuccessDispatcher to the call's main-looper handler, which passes the body
 * to the callback.
 */
package app.net.callback;

import com.android.volley.Response;

public class SuccessListener implements Response.Listener<String> {
            public final ApiCall apiCall;
            public final String tag;
            public final ApiCallback callback;

            public SuccessListener(ApiCall apiCall, String tag, ApiCallback callback) {
                this.apiCall = apiCall;
                this.tag = tag;
                this.callback = callback;
            }

            @Override
            public void onResponse(String response) {
                apiCall.loading = false;
                apiCall.handler.post(new SuccessDispatcher(this, response));
            }
        }
