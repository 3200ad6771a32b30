package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore, which is not
 * served here): an in-process document store. Each document is kept in memory under its slash-separated
 * path; a call applies at once and returns a play-services-tasks Task that completes with the result or
 * the failure, so the listeners run on the main looper as with the real SDK. Each named database is a
 * store of its own, which is how the app's several Firestore instances stay apart.
 */
public class FirebaseFirestore {

    private static final String DEFAULT_DATABASE = "(default)";
    private static final Map<String, FirebaseFirestore> INSTANCES = new HashMap<>();

    /** Document path ("a/b/c/d") to its fields; sorted, so a collection's documents come in id order. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return getInstance(DEFAULT_DATABASE);
    }

    /** The store of the named database, made on first use. */
    public static synchronized FirebaseFirestore getInstance(String database) {
        FirebaseFirestore instance = INSTANCES.get(database);
        if (instance == null) {
            instance = new FirebaseFirestore();
            INSTANCES.put(database, instance);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, resolve(null, collectionPath, false));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, resolve(null, documentPath, true));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * Joins a relative path to its parent as Firestore does: a leading or trailing "/" is allowed, "//"
     * is not, and the result must name a document (an even number of segments) or a collection (odd).
     */
    static String resolve(String parent, String relative, boolean isDocument) {
        if (relative == null || relative.isEmpty()) {
            throw new IllegalArgumentException("Provided path must not be empty or null.");
        }
        if (relative.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + relative + "). Paths must not contain // in them.");
        }
        List<String> segments = new ArrayList<>();
        if (parent != null) {
            for (String segment : parent.split("/")) segments.add(segment);
        }
        for (String segment : relative.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        String path = String.join("/", segments);
        if (segments.isEmpty() || (segments.size() % 2 == 0) != isDocument) {
            throw new IllegalArgumentException("Invalid " + (isDocument ? "document" : "collection")
                    + " reference. " + (isDocument ? "Document" : "Collection") + " references must have "
                    + (isDocument ? "an even" : "an odd") + " number of segments, but " + path + " has "
                    + segments.size());
        }
        return path;
    }

    /** A copy of the document's fields, or null when it does not exist. */
    synchronized Map<String, Object> read(String documentPath) {
        Map<String, Object> fields = documents.get(documentPath);
        return fields == null ? null : Values.copy(fields);
    }

    /** Path and fields of each document directly in the collection, in document id order. */
    synchronized List<Map.Entry<String, Map<String, Object>>> readCollection(String collectionPath) {
        List<Map.Entry<String, Map<String, Object>>> found = new ArrayList<>();
        String prefix = collectionPath + "/";
        // '0' follows '/', so the sub-map holds exactly the paths under the prefix
        for (Map.Entry<String, Map<String, Object>> entry : documents.subMap(prefix, collectionPath + "0").entrySet()) {
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                found.add(new AbstractMap.SimpleEntry<>(entry.getKey(), Values.copy(entry.getValue())));
            }
        }
        return found;
    }

    /**
     * Applies the writes all or nothing, each to the state the writes before it leave: the first one
     * that fails (an update of a missing document) fails the task and nothing is stored.
     */
    synchronized Task<Void> commit(List<Write> writes) {
        Map<String, Map<String, Object>> staged = new HashMap<>();
        for (Write write : writes) {
            Map<String, Object> current = staged.containsKey(write.path)
                    ? staged.get(write.path) : documents.get(write.path);
            try {
                staged.put(write.path, write.apply(current));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        for (Map.Entry<String, Map<String, Object>> entry : staged.entrySet()) {
            if (entry.getValue() == null) {
                documents.remove(entry.getKey());
            } else {
                documents.put(entry.getKey(), entry.getValue());
            }
        }
        return Tasks.forResult(null);
    }
}
