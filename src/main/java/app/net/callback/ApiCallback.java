package app.net.callback;

/**
 * ApiCall invokes all four methods on the main thread; onComplete comes last and tells whether the
 * call got a reply.
 */
public interface ApiCallback {


    void onSuccess(String response);

    void onError(Exception error);

    default void onLoading(boolean show) {}

    default void onComplete(boolean success) {}
}
