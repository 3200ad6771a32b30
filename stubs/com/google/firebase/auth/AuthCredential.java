package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's AuthCredential (firebase-auth is not served here): an email
 * and password to link to a user of the in-memory sign-in service.
 */
public class AuthCredential {

    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
