// Stand-in for Firebase Storage's FirebaseStorage (com.google.firebase:firebase-storage), written from
// the app's calls. Each bucket is a folder on this device:
// {java.io.tmpdir}/firebase-storage-stand-in/{bucket}/, and objects are files under it.
package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    private final String bucket;
    private final File bucketDir;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
        File base = new File(System.getProperty("java.io.tmpdir"), "firebase-storage-stand-in");
        this.bucketDir = new File(base, bucket.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** url is the bucket, e.g. "gs://my-bucket" or "my-bucket". */
    public static synchronized FirebaseStorage getInstance(String url) {
        String bucket = url == null ? "" : url.trim();
        if (bucket.startsWith("gs://")) {
            bucket = bucket.substring(5);
        }
        while (bucket.endsWith("/")) {
            bucket = bucket.substring(0, bucket.length() - 1);
        }
        if (bucket.isEmpty()) {
            throw new IllegalArgumentException("Storage bucket is empty: " + url);
        }
        FirebaseStorage storage = instances.get(bucket);
        if (storage == null) {
            storage = new FirebaseStorage(bucket);
            instances.put(bucket, storage);
        }
        return storage;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    String getBucket() {
        return bucket;
    }

    File fileFor(String path) {
        return path.isEmpty() ? bucketDir : new File(bucketDir, path);
    }
}
