// Stand-in for com.google.firebase:firebase-firestore (not served): a collection, its documents, and adding
// a document with a generated id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, null, null, null, 0);
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference reference = document(FirebaseFirestore.newId());
        firestore.write(reference.getPath(), data);
        return Tasks.forResult(reference);
    }
}
