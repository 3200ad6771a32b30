package cc.seltavik.com.chefchili.callbacks;

public interface LoadCallback {
    void onLoaded();
    void onLoadError(Exception e);
    void onLoadProgress(int progress);
}
