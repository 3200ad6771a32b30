/*
 * Pulls reviews from the cloud through UserContributionSync on a background thread, passing the
 * listener given at construction; unlike the relation task, nothing here catches an exception from
 * the sync.
 */
package cc.seltavik.com.chefchili.services;

import android.os.AsyncTask;

import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

public class ReviewSyncTask extends AsyncTask<Void, Void, Void> {

    private LifecycleCallback listener;

    public ReviewSyncTask(LifecycleCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        System.out.println("Syncing reviews");
        UserContributionSync.syncReviewsFromCloud(listener);
        return null;
    }
}
