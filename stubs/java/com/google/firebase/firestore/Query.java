// Stand-in for com.google.firebase:firebase-firestore (not served): the documents directly in one
// collection, filtered, ordered (by document id unless told) and limited; snapshot listeners get the
// current result at once and again, with the changes, whenever a write changes it.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final String arrayField;
    private final Object arrayValue;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath, String arrayField, Object arrayValue,
          String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.arrayField = arrayField;
        this.arrayValue = arrayValue;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    /**
     * A second call replaces the earlier array filter, where Firestore throws on more than one
     * array-contains filter.
     */
    public Query whereArrayContains(String field, Object value) {
        return new Query(firestore, collectionPath, field, value, orderField, direction, limit);
    }

    /**
     * A second call replaces the sort key instead of adding one after it, as Firestore does.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, collectionPath, arrayField, arrayValue, field, direction, limit);
    }

    public Query limit(long limit) {
        return new Query(firestore, collectionPath, arrayField, arrayValue, orderField, direction, limit);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    /** The matching documents in order. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documentsIn(collectionPath).entrySet()) {
            Map<String, Object> data = entry.getValue();
            if (arrayField != null && !(data.get(arrayField) instanceof Collection
                    && ((Collection<?>) data.get(arrayField)).contains(arrayValue))) {
                continue;
            }
            // Firestore leaves out documents that lack the field ordered by
            if (orderField != null && data.get(orderField) == null) {
                continue;
            }
            result.add(new QueryDocumentSnapshot(new DocumentReference(firestore, entry.getKey()), data));
        }
        if (orderField != null) {
            result.sort((a, b) -> {
                @SuppressWarnings("unchecked")
                int c = ((Comparable<Object>) a.get(orderField)).compareTo(b.get(orderField));
                return direction == Direction.DESCENDING ? -c : c;
            });
        }
        // A limit of zero or less means no limit here, where Firestore's limit throws.
        return limit > 0 && result.size() > limit ? new ArrayList<>(result.subList(0, (int) limit)) : result;
    }
}
