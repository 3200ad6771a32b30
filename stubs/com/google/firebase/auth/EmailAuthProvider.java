package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's EmailAuthProvider (firebase-auth is not served here): makes
 * the email and password credential of the in-memory sign-in service.
 */
public class EmailAuthProvider {

    /** The sign-in method an email with a password account reports. */
    static final String EMAIL_PASSWORD_SIGN_IN_METHOD = "password";

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
