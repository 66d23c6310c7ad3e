/*
 * Stand-in for the Firebase Realtime Database, which no registry here serves (see
 * FirebaseDatabase). Listeners stay attached until removed and hear, on the main thread, the value
 * of their path when they are added and after every change at, below or above it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Like Firebase, refuses paths holding any of . # $ [ ] */
    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + pathString);
        }
        List<String> childPath = new ArrayList<>(path);
        // Empty segments from a leading, trailing or doubled slash stay in the path here, whereas
        // Firebase drops them.
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(database, childPath);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.put(listener, this);
        deliver(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.remove(listener);
    }

    public void setValue(Object value, final CompletionListener completionListener) {
        // The value is stored as given, whereas Firebase would turn a custom object into a map of
        // its fields; a non-map object here has no children.
        database.write(path, value);
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : database.listeners.entrySet()) {
            List<String> other = entry.getValue().path;
            if (startsWith(other, path) || startsWith(path, other)) {
                entry.getValue().deliver(entry.getKey());
            }
        }
        if (completionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    completionListener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private void deliver(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!database.listeners.containsKey(listener)) {
                    return;
                }
                String key = path.isEmpty() ? null : path.get(path.size() - 1);
                listener.onDataChange(new DataSnapshot(key, database.read(path)));
            }
        });
    }
}
