package cc.seltavik.com.chefchili.application;

import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.JobIntentService;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * Robolectric's stand-in for the manifest's application (it picks "Test" + the class name by
 * itself). Robolectric starts no manifest providers, so this does what WorkManagerInitializer does
 * on a device before the application starts; a fresh WorkManager for each test's application, as
 * WorkManager's own test helper does, with its database in memory. A device also always has an
 * ANDROID_ID (the app's device id is made from it); Robolectric's settings hold none until one is put.
 * And a device starts each process fresh: the statics that libraries keep for the process (the job
 * enqueuers JobIntentService caches, AppCompat's night mode) are reset for each test's application.
 */
public class TestGlobalApplication extends GlobalApplication {

    @Override
    public void onCreate() {
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5eed5eed5eed5eed");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        try {
            java.lang.reflect.Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
