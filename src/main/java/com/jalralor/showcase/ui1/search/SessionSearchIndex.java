package com.jalralor.showcase.ui1.search;

import com.jalralor.showcase.obj.SessionObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sessions found by the start of a word of their title, venue, room or keywords. Filled on a
 * worker thread and searched on the UI thread; a search before it is filled finds nothing.
 */
public class SessionSearchIndex {
    private volatile List<SessionObject> sessions = new ArrayList<>();

    public void refreshSearchIndex(List<SessionObject> sessions) {
        this.sessions = sessions == null ? new ArrayList<>() : new ArrayList<>(sessions);
    }

    public List<SessionObject> searchPrefix(String lowerCasedText) {
        List<SessionObject> found = new ArrayList<>();
        for (SessionObject session : sessions) {
            List<String> texts = new ArrayList<>(session.getKeywordList());
            texts.add(session.getSessionTitle());
            texts.add(session.getSessionVenue());
            texts.add(session.getSessionRoom());
            if (hasWordStartingWith(lowerCasedText, texts)) {
                found.add(session);
            }
        }
        return found;
    }

    private static boolean hasWordStartingWith(String lowerCasedText, List<String> texts) {
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            String lower = text.toLowerCase(Locale.ROOT);
            if (lower.startsWith(lowerCasedText)) {
                return true;
            }
            for (String word : lower.split("[\\s,:\\-]+")) {
                if (word.startsWith(lowerCasedText)) {
                    return true;
                }
            }
        }
        return false;
    }
}
