package cc.seltavik.com.chefchili.callbacks;

/**
 * Reports a vote update (UserContributionSync.updateMediaVote/updateReviewVote): onSuccess with the
 * new up and down vote counts, onFailure with the cause when the update failed.
 */
public interface SizeCallback {
    void onSuccess(int upCount, int downCount);
    void onFailure(Exception e);
}
