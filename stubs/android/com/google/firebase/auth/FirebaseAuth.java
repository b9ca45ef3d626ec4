package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. The signed-in
 * user comes from the settings cryptokoins.user.name and cryptokoins.user.token (Java system
 * properties); while no token is set, nobody is signed in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String token = System.getProperty("cryptokoins.user.token");
        return token == null ? null : new FirebaseUser(System.getProperty("cryptokoins.user.name", ""), token);
    }
}
