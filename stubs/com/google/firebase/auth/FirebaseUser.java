package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served here): a user of
 * the in-memory sign-in service, a guest until an email and password credential is linked to it.
 */
public class FirebaseUser {

    private final String uid;
    private String email;
    private String password;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized String getEmail() {
        return email;
    }

    /** No sign-in here takes a phone number. */
    public String getPhoneNumber() {
        return null;
    }

    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    public synchronized boolean isAnonymous() {
        return email == null;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    /** Changes only what the request sets. */
    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) {
            displayName = request.displayName;
        }
        return Tasks.forResult(null);
    }

    synchronized void setCredential(AuthCredential credential) {
        email = credential.email;
        password = credential.password;
    }

    synchronized boolean hasPassword(String given) {
        return password != null && password.equals(given);
    }
}
