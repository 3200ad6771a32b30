package com.google.firebase.auth;

import java.util.List;

/**
 * Stand-in for Firebase Authentication's SignInMethodQueryResult (firebase-auth is not served here):
 * the sign-in methods an email has with the in-memory sign-in service.
 */
public interface SignInMethodQueryResult {
    List<String> getSignInMethods();
}
