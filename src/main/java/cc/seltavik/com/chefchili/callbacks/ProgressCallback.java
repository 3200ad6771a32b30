package cc.seltavik.com.chefchili.callbacks;

/**
 * Reports a contribution upload queued through UploadContributionToFirebaseService.enqueueUpload.
 * The service calls, while it compresses a video: onComplete when compression starts, onProgress
 * with its percentage, onCancel when it succeeded, onError(null) when it failed; then onStep with
 * the video upload percentage, onFailure when the upload could not be posted, and onStart once the
 * contributions have been handed to Firestore.
 */
public interface ProgressCallback {
    void onStart();
    void onProgress(float progress);
    void onError(Exception e);
    void onComplete();

    void onCancel();

    void onFailure(Exception exception);

    void onStep(int stepIndex);
}
