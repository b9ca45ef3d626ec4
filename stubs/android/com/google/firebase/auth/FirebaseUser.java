package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication's user (see FirebaseAuth): a name and an id token.
 */
public class FirebaseUser {
    private final String mDisplayName;
    private final String mIdToken;

    FirebaseUser(String displayName, String idToken) {
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(mIdToken));
    }
}
