package cc.seltavik.com.chefchili.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

/**
 * Refreshes the cross-app promotions (the "more apps" entries, fact files and flyers) and the menu
 * features of this app (id 403) from the cross-app Firestore into Room, in the language the user
 * chose (UserContributionSync.syncCrossAppList). The apps whose flyer was already opened are passed
 * along, so they are not offered again. BaseActivity starts it once per process.
 */
public class SyncCrossAppFirebaseService extends JobIntentService {

    private static final int JOB_ID = 10094;
    private static final int APP_ID = 403;
    private static LifecycleCallback syncListener;

    /**
     * @param languagePathPart the language folder of the details, e.g. "english"
     */
    public static void start(Context context, Intent work, String languagePathPart, LifecycleCallback listener) {
        syncListener = listener;
        work.putExtra("sp_selected_app_language_path_part", languagePathPart);
        enqueueWork(context, SyncCrossAppFirebaseService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        UserContributionSync.syncCrossAppList(APP_ID, intent.getStringExtra("sp_selected_app_language_path_part"),
                GlobalApplication.getRecipeDao().getCrossAppEntries(), BaseActivity.getEditor(this), syncListener);
    }
}
