package cc.seltavik.com.chefchili.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cc.seltavik.com.chefchili.callbacks.ResultCallback;
import cc.seltavik.com.chefchili.utils.UserContributionSync;

/**
 * Hands a guest's cloud data to the email account it became. Signing in to an existing account
 * gives a new uid: the guest's reviews (merged with the account's own) and favourites are moved to
 * it, then the review and media vote history. Linking a credential keeps the guest's uid, so there
 * nothing moves and only the name and guest flag on the user's review entries are brought up to
 * date. The listener hears the end on the main thread (Firestore listeners run there).
 */
public class MigrateAnonymousUserDataToPrimary extends JobIntentService {

    private static final int JOB_ID = 10095;
    private static String oldUserId;
    private static String newUserId;
    private static boolean accountExists;
    private static ResultCallback migrationListener;

    /**
     * @param oldUid             the guest's uid, or null when the credential was linked to it
     * @param newUid             the uid now signed in
     * @param hasPasswordAccount true when the email already had an account that was signed in to
     */
    public static void start(Context context, Intent work, String oldUid, String newUid,
                             boolean hasPasswordAccount, ResultCallback listener) {
        oldUserId = oldUid;
        newUserId = newUid;
        accountExists = hasPasswordAccount;
        migrationListener = listener;
        enqueueWork(context, MigrateAnonymousUserDataToPrimary.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String oldUid = oldUserId;
        final String newUid = newUserId;
        final ResultCallback listener = migrationListener;
        final String userName = UserContributionSync.getUserDisplayName(this);
        if (!accountExists || oldUid == null || oldUid.equals(newUid)) {
            // Moving a user's documents onto themselves would delete them after the copy.
            UserContributionSync.updateUserInfoOnEntities(userName, newUid, listener);
            return;
        }
        UserContributionSync.syncUserReviews(oldUid, newUid, userName, true, new ResultCallback() {
            @Override
            public void onSuccess() {
                UserContributionSync.syncUserReviews(oldUid, newUid, userName, false, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        UserContributionSync.migrateReviewRelationHistory(oldUid, newUid);
                        UserContributionSync.migrateMediaRelationHistory(oldUid, newUid);
                        listener.onSuccess();
                    }

                    @Override
                    public void onError(Exception e) {
                        listener.onError(e);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }
}
