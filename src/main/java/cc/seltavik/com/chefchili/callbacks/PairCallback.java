package cc.seltavik.com.chefchili.callbacks;

public interface PairCallback {
    void onShow();
    void onHide();
}
