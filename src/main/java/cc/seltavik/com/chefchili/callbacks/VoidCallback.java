/*
 * Single no-argument callback for an action that returns no data.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface VoidCallback {
    void onAction();
}
