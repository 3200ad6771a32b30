package cc.seltavik.com.chefchili.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage tracking: sessions, screens and events. No analytics service is reached, so each record is
 * written to the log under the tag "Analytics".
 */
public class AnalyticsTracker {

    private static final String TAG = "Analytics";
    private static AnalyticsTracker instance;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void startSession() {
        Log.i(TAG, "session start");
    }

    public void endSession() {
        Log.i(TAG, "session end");
    }

    public void logScreenStart(String screen) {
        Log.i(TAG, "screen start: " + screen);
    }

    public void logScreenEnd(String screen) {
        Log.i(TAG, "screen end: " + screen);
    }

    public void trackEvent(String name, String value) {
        Log.i(TAG, "event: " + name + (value != null ? " = " + value : ""));
    }
}
