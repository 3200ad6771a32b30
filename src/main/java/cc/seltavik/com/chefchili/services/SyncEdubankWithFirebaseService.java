package cc.seltavik.com.chefchili.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.ArrayList;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

/**
 * Restores the EduBank (favourites) when a user signs in: the favourites kept on this device are
 * uploaded to the account first, so none is lost, and then the account's favourites are marked in
 * the local recipes and the ones it lacks are cleared (UserContributionSync.syncFavourites). The
 * listener passes from start to the job through a static field, as in the upload service.
 */
public class SyncEdubankWithFirebaseService extends JobIntentService {

    private static final int JOB_ID = 10093;
    private static LifecycleCallback syncListener;

    public static void start(Context context, Intent work, LifecycleCallback listener) {
        // Set before the job is queued, so the job never sees an earlier listener.
        syncListener = listener;
        enqueueWork(context, SyncEdubankWithFirebaseService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        LifecycleCallback listener = syncListener;
        ArrayList<Recipe> favourites = new ArrayList<>(GlobalApplication.getRecipeDao().getFavouriteRecipes());
        String locale = BaseActivity.getPreferences(this).getString("sp_selected_app_language_locale", "en");
        UserContributionSync.syncFavourites(favourites, listener, locale);
    }
}
