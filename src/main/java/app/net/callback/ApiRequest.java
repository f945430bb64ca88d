/*
 * Volley string request that takes its headers and body parameters from the ApiCall it was built
 * for.
 */
package app.net.callback;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest extends StringRequest {

            public final ApiCall apiCall;

            public ApiRequest(ApiCall apiCall, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
                super(method, url, listener, errorListener);
                this.apiCall = apiCall;
            }

            @Override
            public Map<String, String> getHeaders() {
                return apiCall.defaultHeaders();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only POST and PUT send parameters in the body. Every other method gets an empty
                // map, and GET already carries its parameters in the url from buildUrl().
                if (apiCall.method == HttpMethod.post || apiCall.method == HttpMethod.put) {
                    params = apiCall.buildParams();
                }
                return params;
            }

        }
