package cc.seltavik.com.chefchili.callbacks;

public interface SizeCallback {
    void onSizeChanged(int width, int height);
    void onSizeError(Exception e);
}
