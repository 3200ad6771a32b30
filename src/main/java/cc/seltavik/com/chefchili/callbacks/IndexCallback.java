/*
 * Single-method callback that reports a selected index to its listener.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface IndexCallback {
    void onIndexSelected(int index);
}
