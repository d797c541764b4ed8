// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), which is not
// served here. Not the real library: the app only takes the instance (SignInScreenActivity), so
// this is a plain holder of one shared instance; no Firebase sign-in happens.
package com.google.firebase.auth;

/**
 * The app's Firebase Authentication entry point. The app never calls anything on it.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    /**
     * Returns the one shared instance.
     */
    public static synchronized FirebaseAuth getInstance() {
        // Needs no initialised FirebaseApp; the library's getInstance throws IllegalStateException
        // without one.
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }
}
