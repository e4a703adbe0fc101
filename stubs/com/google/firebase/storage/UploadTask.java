// Stand-in for Firebase Storage's UploadTask, written from the app's calls. The bytes are written to
// the object's file on a background thread; progress, success and failure listeners then run on the
// main thread (or on the executor given), also when added after the upload ended. Every add...
// method returns this task so the app's chains keep working.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores the bytes by writing them in 64 KB chunks to a ".part" file on one background thread
 * shared by all uploads, then renaming it over the object's file on this device; nothing is sent
 * to a storage server. Success and failure listeners run on the main thread or on the executor
 * given, also when added after the upload has ended. There is no way to pause or cancel an upload
 * here.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();
    private static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    private static final int CHUNK = 64 * 1024;

    /** The state of an upload as the listeners see it. */
    public class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalBytes;
        }

        /** The file: URI of the stored object; null until the upload succeeded. */
        public Uri getDownloadUrl() {
            return isSuccessful() ? Uri.fromFile(file) : null;
        }
    }

    private final File file;
    private final long totalBytes;
    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    private final List<Listener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private boolean complete;
    private TaskSnapshot result;
    private Exception exception;
    private TaskSnapshot lastProgress;

    private static final class Listener<T> {
        final Executor executor;
        final OnProgressListener<T> listener;

        Listener(Executor executor, OnProgressListener<T> listener) {
            this.executor = executor;
            this.listener = listener;
        }
    }

    private UploadTask(File file, long totalBytes) {
        this.file = file;
        this.totalBytes = totalBytes;
    }

    static UploadTask start(final byte[] bytes, final File file) {
        final UploadTask task = new UploadTask(file, bytes == null ? 0 : bytes.length);
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                task.write(bytes);
            }
        });
        return task;
    }

    private void write(byte[] bytes) {
        if (bytes == null) {
            finish(null, new IllegalArgumentException("bytes cannot be null"));
            return;
        }
        File tmp = new File(file.getPath() + ".part");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dir);
            }
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                int done = 0;
                while (done < bytes.length) {
                    int n = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    progress(new TaskSnapshot(done));
                }
                if (bytes.length == 0) {
                    progress(new TaskSnapshot(0));
                }
            } finally {
                out.close();
            }
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot replace " + file);
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Cannot store " + file);
            }
            finish(new TaskSnapshot(bytes.length), null);
        } catch (IOException e) {
            tmp.delete();
            finish(null, e);
        }
    }

    private void progress(final TaskSnapshot snapshot) {
        synchronized (lock) {
            lastProgress = snapshot;
            for (Listener<? super TaskSnapshot> l : progressListeners) {
                dispatchProgress(l, snapshot);
            }
        }
    }

    private static <T> void dispatchProgress(final Listener<T> l, final TaskSnapshot snapshot) {
        l.executor.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                l.listener.onProgress((T) snapshot);
            }
        });
    }

    private void finish(TaskSnapshot snapshot, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            result = snapshot;
            exception = e;
            complete = true;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    /** Runs r now if the upload has ended, else when it ends. */
    private void whenComplete(Runnable r) {
        synchronized (lock) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        r.run();
    }

    private UploadTask success(final Executor executor, final OnSuccessListener<? super TaskSnapshot> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                }
            }
        });
        return this;
    }

    private UploadTask failure(final Executor executor, final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(exception);
                        }
                    });
                }
            }
        });
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        Listener<? super TaskSnapshot> l = new Listener<>(MAIN, listener);
        synchronized (lock) {
            progressListeners.add(l);
            if (lastProgress != null) {
                dispatchProgress(l, lastProgress);
            }
        }
        return this;
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /**
     * Always false here, since this task has no way to be cancelled; in Firebase Storage an
     * UploadTask can be cancelled and then reports true.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public TaskSnapshot getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        synchronized (lock) {
            if (exception != null && exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
        }
        return getResult();
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return success(MAIN, listener);
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        return success(executor, listener);
    }

    /**
     * The activity is ignored here: the listener is never removed and still runs on the main
     * thread after the activity stops. The Tasks API instead removes activity-scoped listeners
     * when the activity stops.
     */
    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        return success(MAIN, listener);
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        return failure(MAIN, listener);
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        return failure(executor, listener);
    }

    /**
     * The activity is ignored here as well, so the failure listener is never removed when the
     * activity stops, unlike the Tasks API.
     */
    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        return failure(MAIN, listener);
    }
}
