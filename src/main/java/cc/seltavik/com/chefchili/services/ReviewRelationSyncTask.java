/*
 * Runs two history syncs off the main thread: review relations with the given listener, then media
 * relations with no listener. Each sync sits in its own try, so a failure in the first is printed
 * and the second still runs.
 */
package cc.seltavik.com.chefchili.services;

import android.os.AsyncTask;

import cc.seltavik.com.chefchili.callbacks.LifecycleCallback;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

public class ReviewRelationSyncTask extends AsyncTask<Void, Void, Void> {
    private LifecycleCallback listener;

    public ReviewRelationSyncTask(LifecycleCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        System.out.println("Syncing review relation");

        try {
            UserContributionSync.syncReviewRelationHistory(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            UserContributionSync.syncMediaRelationHistory(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
