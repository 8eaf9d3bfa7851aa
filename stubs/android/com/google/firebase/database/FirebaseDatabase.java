// Stands in for Firebase Realtime Database (com.google.firebase:firebase-database): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    // Null or an unmodifiable map; a write replaces the maps along its path, so a snapshot never changes.
    private Object root;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    /**
     * Real Firebase needs an initialised default FirebaseApp here; this stub needs none and never
     * connects.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Applies all updates (absolute path to value, null deletes) at once; each listener whose node changed hears once. */
    synchronized void write(Map<String, Object> updates) {
        Map<Registration, Object> before = new IdentityHashMap<>();
        for (Registration r : registrations) {
            before.put(r, get(root, r.path));
        }
        for (Map.Entry<String, Object> update : updates.entrySet()) {
            root = set(root, segments(update.getKey()), 0, normalize(update.getValue()));
        }
        for (Registration r : before.keySet()) {
            Object after = get(root, r.path);
            if (!Objects.equals(before.get(r), after)) {
                fire(r, after);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        Registration r = new Registration(path, listener);
        registrations.add(r);
        fire(r, get(root, path));
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Registration r : registrations) {
            if (r.listener == listener && r.path.equals(path)) {
                registrations.remove(r);
            }
        }
    }

    private void fire(final Registration r, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registrations.contains(r)) {
                r.listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * Firebase throws DatabaseException for keys containing '.', '#', '$', '[' or ']'; this stub
     * only splits on slashes and drops empty keys.
     */
    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    static String join(String path, String child) {
        return String.join("/", segments(path + "/" + child));
    }

    static Object get(Object node, String path) {
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static Object set(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, Object>) node);
        }
        Object child = set(copy.get(keys.get(i)), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys.get(i));
        } else {
            copy.put(keys.get(i), child);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    // Stored as the database keeps them: whole numbers as Long, other numbers as Double, maps without null or empty children.
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    copy.put(String.valueOf(e.getKey()), child);
                }
            }
            return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
        }
        // Firebase also accepts Lists and bean objects as values; this stub throws
        // IllegalArgumentException for them.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }
}
