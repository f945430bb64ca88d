/*
 * Describes one HTTP request to the API, runs it through Volley and reports to an ApiCallback on
 * the main thread. A subclass supplies parameters through requestHeaders() and may override
 * defaultHeaders(). buildParams() adds the language code to those parameters. buildUrl() puts them
 * into the query string for GET, while ApiRequest sends them as the body for POST and PUT.
 * execute() builds the listeners and the request, posts StartRunnable and queues the request. The
 * listeners then clear loading and post results back through the shared handler.
 */
package app.net.callback;

import android.os.Handler;
import android.util.Log;

import app.util.ConnectivityReceiver;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.fenleto.liveplus.App;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class ApiCall {


    public HttpMethod method = HttpMethod.get;
    public String baseUrl = "https://api.example/lumen/public";
    public boolean loading = false;
    /**
     * When true, execute() skips the loading check, so calls on the same instance may overlap.
     */
    public boolean allowParallel = false;
    /**
     * Bound to the main looper, so every runnable posted by execute() or the listeners reaches the
     * callback on the main thread.
     */
    public Handler handler;

    public ApiCall() {
        this.handler = new Handler(App.getInstance().getMainLooper());
    }

    public String buildUrl() {
        String url = baseUrl;
        // For GET, every param goes into the query string URL-encoded. For example, {language=en,
        // page=2} gives base?language=en&page=2, in the map's iteration order.
        if (method == HttpMethod.get) {
            StringBuilder sb = new StringBuilder();

            sb.append(baseUrl);
            Map<String, String> params = buildParams();
            int cnt = 1;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    String key = entry.getKey();
                    String val = URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                    // cnt counts entries, so only the first one gets the leading question mark.
                    // Keys are appended as they are and only values are encoded; a null value
                    // becomes the text null through String.valueOf.
                    if (cnt == 1) {
                        sb.append("?" + key + "=" + val);
                    } else {
                        sb.append("&" + key + "=" + val);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cnt++;
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Despite the name, the returned map supplies the request parameters, not headers.
     * buildParams() writes into this same map, and null is allowed.
     */
    public abstract Map<String, String> requestHeaders();

    public final Map<String, String> buildParams() {
        Map<String, String> params = requestHeaders();

        if (params == null) {

            params = new HashMap<>();
        }
        // Added to every call, overwriting any language key the subclass set, so the map is never
        // empty after this.
        params.put("language", App.getPreferences().getLanguage().code);

        return params;
    }

    /**
     * Becomes the Volley request headers through ApiRequest.getHeaders(); empty unless a subclass
     * overrides it.
     */
    public Map<String, String> defaultHeaders() {
        return new HashMap<>();
    }


    @Override
    public String toString() {
        String url = buildUrl();
        StringBuilder sb = new StringBuilder("{ method: ")
                .append(method.name().toUpperCase()).append(" url: ").append(url).append(" ");
        Map<String, String> headers = defaultHeaders();
        if (!headers.isEmpty()) {
            sb.append(new StringBuilder("\n  headers: ")
                    .append(headers).append("\n").toString());
        }
        Map<String, String> params = buildParams();
        boolean isGET = (method == HttpMethod.get);
        // Only non-GET calls list their parameters, because buildUrl() already put them into the
        // url for GET.
        if (params != null && !params.isEmpty() && !isGET) {
            sb.append(new StringBuilder("\n  params : ")
                    .append(params).append("\n").toString());
        }

        return sb.append("}").toString();
    }

    public void execute(final ApiCallback callback) {
        // Used both as the log tag and as the tag the request is queued under.
        final String tag = getClass().getSimpleName();

        // loading turns true only when StartRunnable runs on the main looper, and false again in
        // either listener. So this guard holds while a started call awaits its reply.
        if (loading && !allowParallel) {
            Log.e(getClass().getSimpleName(), "apiCall already in progress");
            return;
        }
        // map method
        int volleyMethod = Request.Method.GET;
        switch (method) {
            case get:
                volleyMethod = Request.Method.GET;
                break;
            case post:
                volleyMethod = Request.Method.POST;
                break;
            case put:
                volleyMethod = Request.Method.PUT;
                break;
            case delete:
                volleyMethod = Request.Method.DELETE;
                break;
            case head:
                volleyMethod = Request.Method.HEAD;
                break;
        }


        Response.Listener<String> successListener = new SuccessListener(this, tag, callback);

        Response.ErrorListener errorListener = new ErrorListener(this, tag, callback);

        Request<String> request = new ApiRequest(this, volleyMethod, buildUrl(), successListener, errorListener);

        // Each attempt waits up to 120 seconds, with the default retry count and backoff
        // multiplier.
        RetryPolicy policy = new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(120), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        request.setShouldCache(false);

        // Offline, only the notice is posted: no loader is shown and nothing is queued.
        if (!ConnectivityReceiver.isNetworkAvailable()) {

            Log.e(getClass().getSimpleName(), "device offline");
            handler.post(new OfflineRunnable(this,callback));
            return;
        }

        // notify loading
        handler.post(new StartRunnable(this, tag, callback));
        // execute call
        App.getInstance().addToRequestQueue(request, tag);
    }
}
