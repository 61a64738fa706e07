// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served): a sign-in
// service through which no user is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
