package app.net.callback;

/**
 * ApiCall invokes all three methods on the main thread.
 */
public interface ApiCallback {


    void onSuccess(String response);

    void onError(Exception error);

    void onLoading(boolean show);
}
