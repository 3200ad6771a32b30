package cc.seltavik.com.chefchili.callbacks;

/**
 * Reports the end of an asynchronous job (sign-in linking, data migration, Firestore writes and
 * checks): onSuccess when it is done, onError with the cause (which may be null) when it failed.
 */
public interface ResultCallback {
    void onSuccess();
    void onError(Exception e);
}
