package cc.seltavik.com.chefchili.application;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * Robolectric's stand-in for the manifest's application (it picks "Test" + the class name by
 * itself). Robolectric starts no manifest providers, so this does what WorkManagerInitializer does
 * on a device before the application starts; a fresh WorkManager for each test's application, as
 * WorkManager's own test helper does, with its database in memory.
 */
public class TestGlobalApplication extends GlobalApplication {

    @Override
    public void onCreate() {
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        super.onCreate();
    }
}
