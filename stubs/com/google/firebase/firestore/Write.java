package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Cloud Firestore stand-in (no class of the real SDK): one write to one document, as
 * set, set with merge fields, update or delete make it. apply turns the document's current fields
 * (null when it does not exist) into its new fields (null to delete it).
 */
final class Write {

    private enum Kind { SET, MERGE, UPDATE, DELETE }

    final String path;
    private final Kind kind;
    private final Map<String, Object> data;
    private final List<String> mergeFields;

    private Write(String path, Kind kind, Map<String, ?> data, List<String> mergeFields) {
        this.path = path;
        this.kind = kind;
        this.data = data == null ? null : new HashMap<>(data);
        this.mergeFields = mergeFields;
    }

    static Write set(DocumentReference document, Map<String, ?> data) {
        return new Write(document.path, Kind.SET, data, null);
    }

    /** Firestore refuses a field mask naming a field the data lacks, at the call. */
    static Write set(DocumentReference document, Map<String, ?> data, SetOptions options) {
        for (String field : options.fields) {
            if (!data.containsKey(field)) {
                throw new IllegalArgumentException("Field '" + field
                        + "' is specified in your field mask but not in your input data.");
            }
        }
        return new Write(document.path, Kind.MERGE, data, options.fields);
    }

    static Write update(DocumentReference document, Map<String, ?> data) {
        return new Write(document.path, Kind.UPDATE, data, null);
    }

    static Write delete(DocumentReference document) {
        return new Write(document.path, Kind.DELETE, null, null);
    }

    Map<String, Object> apply(Map<String, Object> current) throws Exception {
        switch (kind) {
            case DELETE:
                return null;
            case UPDATE:
                if (current == null) {
                    throw new IllegalStateException("NOT_FOUND: No document to update: " + path);
                }
                return put(new HashMap<>(current), data.keySet());
            case MERGE:
                return put(current == null ? new HashMap<>() : new HashMap<>(current), mergeFields);
            default:
                // a plain set replaces the document; an increment in it counts from nothing
                return put(new HashMap<>(), data.keySet());
        }
    }

    private Map<String, Object> put(Map<String, Object> fields, Iterable<String> names) {
        for (String name : names) {
            Object value = data.get(name);
            if (value instanceof FieldValue) {
                fields.put(name, ((FieldValue) value).applyTo(fields.get(name)));
            } else {
                fields.put(name, Values.normalise(value));
            }
        }
        return fields;
    }
}
