package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's QueryDocumentSnapshot (firebase-firestore is not served here): a
 * document found by a collection read, which always exists.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String path, Map<String, Object> fields) {
        super(path, fields);
    }
}
