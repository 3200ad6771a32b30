package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served here): the fields
 * of one document of the in-process store as they were when read; a missing document has none.
 */
public class DocumentSnapshot {

    private final String path;
    private final Map<String, Object> fields;

    DocumentSnapshot(String path, Map<String, Object> fields) {
        this.path = path;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return fields == null ? null : Values.copy(fields);
    }

    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    /** Fails as Firestore does when the field holds something other than a number. */
    public Long getLong(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        }
        return value == null ? null : ((Number) value).longValue();
    }
}
