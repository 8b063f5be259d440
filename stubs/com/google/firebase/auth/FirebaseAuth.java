// Stand-in for Firebase Auth, which no registry here serves. Sign-in is not rebuilt: the signed-in
// user is the one whose uid the system property firebase.auth.uid names, and nobody while it is unset.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("firebase.auth.uid");
        return uid == null ? null : new FirebaseUser(uid);
    }
}
