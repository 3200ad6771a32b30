package cc.seltavik.com.chefchili.callbacks;

/**
 * Used by AppUtils.animatePress (and its siblings), which calls onStart before the tap animation and onFinish after it.
 */
public interface TaskCallback {
    void onStart();
    void onFinish();
}
