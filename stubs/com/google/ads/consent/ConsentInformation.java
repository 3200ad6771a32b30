package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the Google consent library's ConsentInformation (com.google.android.ads.consent:
 * consent-library, not served here): no consent information is ever fetched, so the status stays
 * unknown and the request location is taken as outside the EEA, as the library answers before its
 * first update.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
