// Stand-in for com.google.firebase:firebase-firestore (not served): the error a listener may receive.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
