package cc.seltavik.com.chefchili.callbacks;

/**
 * Reports a file upload to storage (UserContributionSync.uploadFile): onLoadProgress with the
 * percentage sent, then onLoaded when it is stored or onLoadError with the cause.
 */
public interface LoadCallback {
    void onLoaded();
    void onLoadError(Exception e);
    void onLoadProgress(int progress);
}
