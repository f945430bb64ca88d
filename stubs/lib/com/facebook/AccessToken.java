// Stand-in of the Facebook SDK's AccessToken (the SDK is not served here), not the real thing. A token made by
// the stand-in sign-in (FacebookActivity) also keeps the signed-in profile, from which GraphRequest answers "/me".
package com.facebook;

import java.util.UUID;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final String email;

    /**
     * The SDK's constructor takes the token string and application id; here the token is random.
     */
    public AccessToken(String userId, String name, String email) {
        this.token = UUID.randomUUID().toString();
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
