/*
 * Stand-in for the Firebase Realtime Database Android SDK (com.google.firebase:firebase-database is
 * not served here). One in-memory JSON tree, shared with DatabaseServer, which serves it over REST.
 */
package com.google.firebase.database;

import org.json.JSONObject;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole database. Guarded by the FirebaseDatabase class lock: the server reads it from its threads. */
    static JSONObject root = new JSONObject();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
