package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for Cloud Storage for Firebase's StorageReference (firebase-storage is not served here): an
 * object path in a bucket of the storage stand-in; uploads, reads and deletes work on the real file.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Joins the path below this one; repeated or outer "/" are dropped, as Storage does. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Copies the local file (a file: Uri) to the object; the copy starts on the main looper. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(new File(uri.getPath()), storage.fileOf(path));
        task.start();
        return task;
    }

    /** Fails when the object is missing or larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = storage.fileOf(path);
        if (!file.isFile()) {
            return Tasks.forException(notFound());
        }
        if (file.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** The object's file as a file: Uri, which image loaders read directly. */
    public Task<Uri> getDownloadUrl() {
        File file = storage.fileOf(path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    public Task<Void> delete() {
        File file = storage.fileOf(path);
        return file.isFile() && file.delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
