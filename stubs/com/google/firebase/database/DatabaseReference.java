/*
 * Stand-in for the Firebase SDK's DatabaseReference: a path in FirebaseDatabase's in-memory tree.
 * Only the members the app calls: child, push and setValue.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseReference {
    private static long lastKeyTime;
    private static int keySequence;

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /** A new child with a unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            keySequence = now > lastKeyTime ? 0 : keySequence + 1;
            lastKeyTime = Math.max(now, lastKeyTime);
            return child(String.format("-%013d%06d", lastKeyTime, keySequence));
        }
    }

    /** Stores the value's public fields as a JSON object at this path, creating the nodes on the way. */
    public void setValue(Object value) {
        JSONObject record = new JSONObject();
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    record.put(field.getName(), field.get(value));
                }
            }
            synchronized (FirebaseDatabase.class) {
                JSONObject node = FirebaseDatabase.root;
                String[] names = path.split("/");
                for (int i = 0; i < names.length - 1; i++) {
                    JSONObject next = node.optJSONObject(names[i]);
                    if (next == null) {
                        next = new JSONObject();
                        node.put(names[i], next);
                    }
                    node = next;
                }
                node.put(names[names.length - 1], record);
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
