// Stands in for Firebase Realtime Database's DataSnapshot: an unchanging copy of one node of the tree.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.get(value, path));
    }

    /** String, Boolean, Long, Double, or a Map of child keys to such values; null when the node is absent. */
    public Object getValue() {
        return value;
    }

    // The tree keeps whole numbers as Long, so a Double is read from either.
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (value instanceof Number && type == Double.class) {
            return type.cast(((Number) value).doubleValue());
        }
        throw new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }
}
