/*
 * Single no-argument callback, onRefresh, that carries no data.
 */
package cc.seltavik.com.chefchili.callbacks;

public interface RefreshCallback {
    void onRefresh();
}
