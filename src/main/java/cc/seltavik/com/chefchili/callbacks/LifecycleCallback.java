package cc.seltavik.com.chefchili.callbacks;

public interface LifecycleCallback {
    void onCreate();
    void onResume();
    void onPause();
}
