package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's FieldValue (firebase-firestore is not served here): the increment
 * sentinel, which a set or update of the in-process store applies to the field's stored value.
 */
public abstract class FieldValue {

    FieldValue() {
    }

    /** Adds the operand to a stored number; a missing or non-numeric field becomes the operand. */
    public static FieldValue increment(long l) {
        return new FieldValue() {
            @Override
            Object applyTo(Object current) {
                if (current instanceof Double) {
                    return (Double) current + l;
                }
                if (current instanceof Long) {
                    return (Long) current + l;
                }
                return l;
            }
        };
    }

    abstract Object applyTo(Object current);
}
