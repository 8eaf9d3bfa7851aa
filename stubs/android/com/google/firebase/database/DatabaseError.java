// Stands in for Firebase Realtime Database's DatabaseError (the in-memory tree has no rules, so it never cancels a listener).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
