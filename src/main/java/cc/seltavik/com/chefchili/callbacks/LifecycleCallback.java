package cc.seltavik.com.chefchili.callbacks;

/**
 * Reports the course of a background sync (UserContributionSync and the sync tasks and services
 * that wrap it): onStarted when it begins, then onFailed or onFinished when it ends.
 */
public interface LifecycleCallback {
    void onStarted();
    void onFailed();
    void onFinished();
}
