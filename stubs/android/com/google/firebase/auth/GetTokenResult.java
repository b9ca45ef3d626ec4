package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's token result (see FirebaseAuth).
 */
public class GetTokenResult {
    private final String mToken;

    GetTokenResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
