package cc.seltavik.com.chefchili.utils;

import android.app.Activity;
import android.widget.Toast;

import com.seltavik.cc.eggs.R;

/**
 * The app's licence gate. Each guarded screen calls {@link #check()}, reads {@link #status} and, while
 * it is 0 (closed), calls {@link #showBlocked(Activity)} and finishes. Nothing in the app grants the
 * licence and no licence service can be reached, so the gate stays closed.
 */
public final class AppGate {

    /** 0 = closed. Only a licence answer could open it; none is had here. */
    public static int status;

    private AppGate() {
    }

    /**
     * Evaluates the gate before a screen opens. No licence service answers here, so this leaves
     * {@link #status} as it stands.
     */
    public static void check() {
    }

    /**
     * Tells the user the app is unavailable. A toast, because the caller finishes at once and the
     * message has to outlive it.
     */
    public static void showBlocked(Activity activity) {
        Toast.makeText(activity.getApplicationContext(), R.string.app_unavailable_msg, Toast.LENGTH_LONG).show();
    }
}
