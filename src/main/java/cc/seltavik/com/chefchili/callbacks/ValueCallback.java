package cc.seltavik.com.chefchili.callbacks;

/**
 * Reports a yes/no answer, e.g. UserContributionSync.checkReviewExists: onResult(true) when the
 * entry exists, onResult(false) when it does not or the check failed.
 */
public interface ValueCallback {
    void onResult(boolean isTrue);
}
