package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's CollectionReference (firebase-firestore is not served here): a
 * collection path in the in-process store; get lists the documents directly in it, in id order.
 */
public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.resolve(path, documentPath, true));
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.readCollection(path)) {
            documents.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
