package cc.seltavik.com.chefchili.callbacks;

/**
 * Used by AppUtils.animateTap, which calls onStart before the tap animation and onFinish after it.
 */
public interface TaskCallback {
    void onStart();
    void onFinish();
}
