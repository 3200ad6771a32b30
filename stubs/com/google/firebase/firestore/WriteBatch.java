/*
 * Queues checked writes for one all-or-nothing store commit.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's WriteBatch (firebase-firestore is not served here): collects writes
 * and commits them to the in-process store all or nothing; an update of a document that does not exist
 * fails the commit.
 */
public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        return add(documentRef, Write.set(documentRef, Values.fields(data)));
    }

    public WriteBatch set(DocumentReference documentRef, Object data, SetOptions options) {
        return add(documentRef, Write.set(documentRef, Values.fields(data), options));
    }

    /**
     * Keys stay literal field names here, so "a.b" is one top-level field; Firestore reads dots in
     * update keys as nested field paths.
     */
    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        return add(documentRef, Write.update(documentRef, data));
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value) {
        return add(documentRef, Write.update(documentRef, Collections.singletonMap(field, value)));
    }

    public Task<Void> commit() {
        verifyNotCommitted();
        committed = true;
        return firestore.commit(writes);
    }

    private WriteBatch add(DocumentReference documentRef, Write write) {
        verifyNotCommitted();
        if (documentRef.firestore != firestore) {
            throw new IllegalArgumentException(
                    "Provided document reference is from a different Cloud Firestore instance.");
        }
        writes.add(write);
        return this;
    }

    private void verifyNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
