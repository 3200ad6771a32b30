package cc.seltavik.com.chefchili.callbacks;

public interface ValueCallback {
    void onValue(boolean isTrue);
}
