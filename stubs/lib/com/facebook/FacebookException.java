// Stand-in of the Facebook SDK's FacebookException (the SDK is not served here), not the real thing.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
