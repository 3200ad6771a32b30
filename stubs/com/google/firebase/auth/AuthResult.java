package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's AuthResult (firebase-auth is not served here): the user a
 * sign-in or link of the in-memory sign-in service ended with.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
