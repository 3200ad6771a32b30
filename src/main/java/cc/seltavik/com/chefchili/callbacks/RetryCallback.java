/*
 * Callback offering two no-argument outcomes to its listener: onRetry or onGiveUp.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface RetryCallback {
    void onRetry();
    void onGiveUp();
}
