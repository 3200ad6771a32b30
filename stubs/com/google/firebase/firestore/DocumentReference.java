package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served here): a document
 * path in the in-process store; its reads and writes apply at once and return completed Tasks.
 */
public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.resolve(path, collectionPath, false));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, firestore.read(path)));
    }

    public Task<Void> set(Object data) {
        return firestore.commit(Collections.singletonList(Write.set(this, Values.fields(data))));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return firestore.commit(Collections.singletonList(Write.set(this, Values.fields(data), options)));
    }

    /** Deleting a document that does not exist succeeds, as in Firestore. */
    public Task<Void> delete() {
        return firestore.commit(Collections.singletonList(Write.delete(this)));
    }
}
