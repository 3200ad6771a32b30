/*
 * Single-method callback that reports a changed boolean state.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface StateCallback {
    void onStateChanged(boolean isTrue);
}
