// Stands in for Firebase Realtime Database's DatabaseError (the in-memory tree has no rules, so it never cancels a listener).
package com.google.firebase.database;

public class DatabaseError {
}
