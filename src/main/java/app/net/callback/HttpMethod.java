/*
 * The five verbs that ApiCall.execute() maps one-to-one onto Volley request method constants.
 */
package app.net.callback;

public enum HttpMethod {
    get, post, put, delete, head
}
