package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (firebase-auth is not
 * served here): the in-memory sign-in service's failure for a wrong password or a weak new one.
 */
public class FirebaseAuthInvalidCredentialsException extends Exception {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
