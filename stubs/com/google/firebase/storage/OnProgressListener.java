package com.google.firebase.storage;

/**
 * Stand-in for Cloud Storage for Firebase's OnProgressListener (firebase-storage is not served here):
 * told the transfer state as an upload of the storage stand-in goes on.
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
