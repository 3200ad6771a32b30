package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Storage for Firebase's FirebaseStorage (com.google.firebase:firebase-storage, not
 * served here): each bucket is a folder of real files under the folder that the system property
 * "firebase.storage.dir" names (by default "firebase-storage" under java.io.tmpdir), and each object
 * a file at its path in it.
 */
public class FirebaseStorage {

    /** The system property naming the folder that holds the buckets. */
    private static final String ROOT_PROPERTY = "firebase.storage.dir";

    private static final String DEFAULT_BUCKET = "default";
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return getInstance("gs://" + DEFAULT_BUCKET);
    }

    /** The storage of the bucket the url names ("gs://bucket"), made on first use. */
    public static synchronized FirebaseStorage getInstance(String url) {
        String bucket = url.startsWith("gs://") ? url.substring("gs://".length()) : url;
        while (bucket.endsWith("/")) bucket = bucket.substring(0, bucket.length() - 1);
        FirebaseStorage instance = INSTANCES.get(bucket);
        if (instance == null) {
            instance = new FirebaseStorage(bucket);
            INSTANCES.put(bucket, instance);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The file that holds the object at path, read from the property at each call. */
    File fileOf(String path) {
        File root = new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
        return new File(new File(root, bucket), path);
    }
}
