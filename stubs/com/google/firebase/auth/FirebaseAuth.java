package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth, not served
 * here): a sign-in service kept in memory. Guests sign in anonymously; an email and password account
 * comes from linking that credential to a signed-in user; the current user lasts until sign-out or the
 * end of the process. Each call completes at once through a play-services-tasks Task.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Email (lower case) to the user whose email and password credential it is. */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** A signed-in guest stays the current user; anyone else is replaced by a new guest. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(newUid());
        }
        FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        requireText(email);
        requireText(password);
        FirebaseUser user = accounts.get(email.toLowerCase());
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException(
                    "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!user.hasPassword(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password."));
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    /** ["password"] for an email that has an account, an empty list for any other. */
    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        requireText(email);
        List<String> methods = accounts.containsKey(email.toLowerCase())
                ? new ArrayList<>(Collections.singletonList(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD))
                : new ArrayList<>();
        return Tasks.forResult(() -> methods);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Attaches the email credential to user (linkWithCredential). A password under six characters, an
     * email taken by another account or a user that has a password already fail, as in Firebase.
     */
    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (credential.password.length() < 6) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (accounts.containsKey(credential.email.toLowerCase())) {
            return Tasks.forException(new IllegalStateException(
                    "The email address is already in use by another account."));
        }
        if (!user.isAnonymous()) {
            return Tasks.forException(new IllegalStateException(
                    "User has already been linked to the given provider."));
        }
        user.setCredential(credential);
        accounts.put(credential.email.toLowerCase(), user);
        return Tasks.forResult(() -> user);
    }

    private static void requireText(String s) {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    /** 28 letters and digits, the shape of a Firebase uid. */
    private static String newUid() {
        return (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, 28);
    }
}
