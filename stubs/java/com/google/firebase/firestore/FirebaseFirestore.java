// Stand-in for com.google.firebase:firebase-firestore (not served). Keeps the documents in memory, seeded
// from stubs/firestore.json (document path -> fields; {"$date": ISO-8601} stands for a timestamp, {SERVER} in a
// text for the showcase.server setting, the stand-in server's address), answers the
// queries of Query, and calls each snapshot listener on the main thread when its result changes. It also does
// the server side's work for polls: an answer added under <poll>/Answers adds one to the track_count of each
// option answered true in the poll document.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every write stores a normalised deep copy under its full path. An answer document under a poll
 * is then folded into that poll's counts, and each registered query is run again. Each query
 * compares its new result with the last one it delivered and posts ADDED, MODIFIED and REMOVED
 * changes the first time, and afterwards only when something differs. Reads, writes and
 * registrations share one lock on this object, and listener calls happen later on the main thread.
 */
public class FirebaseFirestore {

    private static final Pattern ANSWER_PATH = Pattern.compile("(.+/Polling/[^/]+/[^/]+)/Answers/[^/]+");
    private static FirebaseFirestore instance;

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        // Firebase's own getInstance throws unless a FirebaseApp is initialised; this one needs
        // none and builds its single instance from the seed file on the first call.
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.seed(System.getProperty("showcase.firestore", "stubs/firestore.json"));
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    @SuppressWarnings("unchecked")
    private void seed(String file) {
        try (Reader reader = new StringReader(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                .replace("{SERVER}", System.getProperty("showcase.server", "")))) {
            Map<String, Object> seed = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                    .create().fromJson(reader, Map.class);
            for (Map.Entry<String, Object> entry : seed.entrySet()) {
                documents.put(entry.getKey(), (Map<String, Object>) normalise(entry.getValue()));
            }
        } catch (IOException e) {
            // no seed file: start empty
        }
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Map<String, Object> data) {
        documents.put(path, (Map<String, Object>) normalise(data));
        Matcher answer = ANSWER_PATH.matcher(path);
        // For example, a write to x/Polling/p/q/Answers/a counts against x/Polling/p/q, and only
        // if that document exists; the real Firestore client never changes other documents on a
        // write.
        if (answer.matches() && documents.containsKey(answer.group(1))) {
            countAnswers(answer.group(1), documents.get(path));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.deliver();
        }
    }

    /** Adds one to each option of the poll that the answer marks true, matched by question and answer id. */
    @SuppressWarnings("unchecked")
    private void countAnswers(String pollPath, Map<String, Object> answer) {
        Map<String, Object> poll = (Map<String, Object>) normalise(documents.get(pollPath));
        for (Object answered : (List<Object>) answer.getOrDefault("Questions", new ArrayList<>())) {
            Map<String, Object> answeredQuestion = (Map<String, Object>) answered;
            for (Object question : (List<Object>) poll.getOrDefault("Questions", new ArrayList<>())) {
                Map<String, Object> pollQuestion = (Map<String, Object>) question;
                if (!Objects.equals(pollQuestion.get("question_id"), answeredQuestion.get("question_id"))) {
                    continue;
                }
                for (Object option : (List<Object>) answeredQuestion.getOrDefault("answer_options", new ArrayList<>())) {
                    Map<String, Object> answeredOption = (Map<String, Object>) option;
                    if (!Boolean.TRUE.equals(answeredOption.get("answer"))) {
                        continue;
                    }
                    for (Object pollOption : (List<Object>) pollQuestion.get("answer_options")) {
                        Map<String, Object> counted = (Map<String, Object>) pollOption;
                        if (Objects.equals(counted.get("answer_id"), answeredOption.get("answer_id"))) {
                            Number count = (Number) counted.getOrDefault("track_count", 0L);
                            counted.put("track_count", count.longValue() + 1);
                        }
                    }
                }
            }
        }
        documents.put(pollPath, poll);
    }

    /** The documents directly in a collection, by path, in document id order. */
    synchronized Map<String, Map<String, Object>> documentsIn(String collectionPath) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.subMap(prefix, prefix + '\uffff').entrySet()) {
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        registration.deliver();
        return registration;
    }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    /** Deep copy as Firestore stores values: whole numbers as Long, others as Double, {"$date"} as Date. */
    private static Object normalise(Object value) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && map.get("$date") instanceof String) {
                return Date.from(Instant.parse((String) map.get("$date")));
            }
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                copy.put((String) entry.getKey(), normalise(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(normalise(item));
            }
            return copy;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    /** One listener and the result it last received. */
    private class Registration implements ListenerRegistration {
        private final Query query;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> last;

        Registration(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver() {
            List<QueryDocumentSnapshot> result = query.run();
            Map<String, Map<String, Object>> now = new LinkedHashMap<>();
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot document : result) {
                String path = document.getReference().getPath();
                now.put(path, document.getData());
                if (last == null || !last.containsKey(path)) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!last.get(path).equals(document.getData())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            if (last != null) {
                for (Map.Entry<String, Map<String, Object>> gone : last.entrySet()) {
                    if (!now.containsKey(gone.getKey())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, new QueryDocumentSnapshot(
                                new DocumentReference(FirebaseFirestore.this, gone.getKey()), gone.getValue())));
                    }
                }
            }
            if (last != null && changes.isEmpty()) {
                return;
            }
            last = now;
            QuerySnapshot snapshot = new QuerySnapshot(result, changes);
            mainThread.post(() -> {
                if (registrations.contains(this)) {
                    // The error is always null here, whereas Firestore passes a
                    // FirebaseFirestoreException, for example on a permission failure.
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
