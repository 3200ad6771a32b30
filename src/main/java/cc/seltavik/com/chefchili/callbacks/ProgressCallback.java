package cc.seltavik.com.chefchili.callbacks;

public interface ProgressCallback {
    void onStart();
    void onProgress(float progress);
    void onError(Exception e);
    void onComplete();

    void onCancel();

    void onFailure(Exception exception);

    void onStep(int stepIndex);
}
