// Stand-in for com.google.firebase:firebase-firestore (not served): the snapshot listener interface.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
