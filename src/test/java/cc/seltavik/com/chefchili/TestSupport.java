package cc.seltavik.com.chefchili;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.activity.Splash;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the first start's extraction as Splash runs it, looper settling, and
 * screens opened as their callers open them.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Runs Splash's first-start extraction of the shipped database (the language already chosen, so
     * no dialog asks) and returns once the database is in place.
     */
    public static void extractDatabase() {
        BaseActivity.getEditor(RuntimeEnvironment.getApplication()).putBoolean("is_language_preference_asked", true).commit();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        File db = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chefchili.db");
        for (int i = 0; i < 400 && BaseActivity.getPreferences(RuntimeEnvironment.getApplication()).getBoolean("extraction_status", true); i++) {
            settle(25);
        }
        if (!db.exists()) {
            throw new IllegalStateException("extraction gave no " + db);
        }
        splash.pause().stop().destroy();
    }

    /** Runs the main looper while background work hands it results, for about {@code rounds} x 20 ms. */
    public static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity with the intent a caller built, settles it and returns it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(10);
        return activity;
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
