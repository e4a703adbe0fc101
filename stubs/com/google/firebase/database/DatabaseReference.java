// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is not served here).
// A path in the in-process tree (see Repo). Writes are applied at once; the returned Task has
// already completed, and listeners hear of the change on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {

    DatabaseReference(Repo repo, String path) {
        super(repo, path);
    }

    /** "a/b/c" paths are allowed. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(repo, Repo.join(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(PushKey.next());
    }

    public Task<Void> setValue(Object value) {
        repo.set(path, Mapper.toNode(value));
        return Tasks.forResult(null);
    }

    /** The listener hears on the main thread that the write was stored. */
    public void setValue(Object value, final CompletionListener listener) {
        setValue(value);
        repo.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    /** Each key is a path under this location ("a/b" allowed); a null value removes that node. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(Repo.join(path, e.getKey()), Mapper.toNode(e.getValue()));
        }
        repo.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        repo.set(path, null);
        return Tasks.forResult(null);
    }

    /** Runs the handler once over the current data and stores its result, all in one step. */
    public void runTransaction(final Transaction.Handler handler) {
        final boolean committed;
        final DataSnapshot after;
        synchronized (repo) {
            MutableData data = new MutableData(repo.get(path));
            Transaction.Result result = handler.doTransaction(data);
            committed = result.isSuccess();
            if (committed) repo.set(path, result.data);
            after = new DataSnapshot(this, repo.get(path));
        }
        repo.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, after);
            }
        });
    }

    public String getKey() {
        if (path.isEmpty()) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "https://local-database/" + path;
    }

    /** 8 characters of milliseconds then 12 random ones, from an alphabet in ASCII order. */
    static final class PushKey {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final Random RANDOM = new Random();
        private static final int[] lastRandom = new int[12];
        private static long lastTime;

        static synchronized String next() {
            long now = System.currentTimeMillis();
            boolean sameTime = now <= lastTime;
            if (sameTime) {
                now = lastTime;
            }
            lastTime = now;
            char[] out = new char[20];
            long t = now;
            for (int i = 7; i >= 0; i--) {
                out[i] = CHARS.charAt((int) (t % 64));
                t /= 64;
            }
            if (!sameTime) {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            } else {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i] = 0;
                    i--;
                }
                if (i >= 0) lastRandom[i]++;
            }
            for (int i = 0; i < 12; i++) out[8 + i] = CHARS.charAt(lastRandom[i]);
            return new String(out);
        }
    }
}
