package com.google.firebase;

import java.util.Date;

/**
 * Stand-in for Firebase's Timestamp (firebase-common, not served here): a point in time as the
 * Firestore stand-in stores it, to the millisecond.
 */
public final class Timestamp {

    private final long millis;

    public Timestamp(Date date) {
        this.millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }
}
