package cc.seltavik.com.chefchili.callbacks;

public interface ResultCallback {
    void onSuccess();
    void onError(Exception e);
}
