package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's FirebaseAuthInvalidUserException (firebase-auth is not served
 * here): the in-memory sign-in service's failure for an email that has no account.
 */
public class FirebaseAuthInvalidUserException extends Exception {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
