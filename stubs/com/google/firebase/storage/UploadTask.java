package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Cloud Storage for Firebase's UploadTask (firebase-storage is not served here): copies a
 * local file to an object's file of the storage stand-in in steps, telling the progress listeners after
 * each step, then succeeds; a missing local file or a failed write fails it. The copy runs on the main
 * looper after the call that made it returns, so the listeners the caller adds next hear every step.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int STEP_BYTES = 64 * 1024;

    private final File source;
    private final File target;

    UploadTask(File source, File target) {
        this.source = source;
        this.target = target;
    }

    void start() {
        new Handler(Looper.getMainLooper()).post(this::copy);
    }

    private void copy() {
        long total = source.length();
        long done = 0;
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[STEP_BYTES];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                progress(new TaskSnapshot(done, total));
            }
        } catch (IOException e) {
            target.delete();
            fail(e);
            return;
        }
        succeed(new TaskSnapshot(done, total));
    }

    /**
     * Stand-in for UploadTask.TaskSnapshot: how many bytes of how many are uploaded.
     */
    public class TaskSnapshot {

        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
