/*
 * Single-method callback that delivers a boolean result to its listener.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface BooleanCallback {
    void onResult(boolean res);
}
