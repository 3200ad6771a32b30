package cc.seltavik.com.chefchili.services;

import android.os.AsyncTask;

import java.util.ArrayList;

import cc.seltavik.com.chefchili.activity.BaseActivity;
import cc.seltavik.com.chefchili.application.GlobalApplication;
import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.dto.Recipe;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

/**
 * Brings the signed-in user's data in line with the cloud whenever Home starts or a user signs in
 * (BaseActivity.syncUserData): the favourites (the local ones uploaded, then the account's flags
 * taken back), then the review and media vote history through ReviewRelationSyncTask. The Room
 * query runs here, off the main thread; the listener hears the favourites sync only.
 */
public class UserDataSyncTask extends AsyncTask<Void, Void, Void> {

    private final LifecycleCallback listener;

    public UserDataSyncTask(LifecycleCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<Recipe> favourites = new ArrayList<>(GlobalApplication.getRecipeDao().getFavouriteRecipes());
        String locale = BaseActivity.getPreferences(GlobalApplication.getInstance())
                .getString("sp_selected_app_language_locale", "en");
        UserContributionSync.syncFavourites(favourites, listener, locale);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Started from the main thread, as an AsyncTask must be.
        new ReviewRelationSyncTask(null).execute();
    }
}
