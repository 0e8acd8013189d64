package com.jalralor.showcase.ui1.search;

import com.jalralor.showcase.obj.Speaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speakers found by a prefix of their name, a word of it or their company. Filled on a worker
 * thread and searched on the UI thread; a search before it is filled finds nothing.
 */
public class SpeakerSearchIndex {
    private volatile List<Speaker> speakers = new ArrayList<>();

    public void refreshSearchIndex(List<Speaker> speakers) {
        this.speakers = speakers == null ? new ArrayList<Speaker>() : new ArrayList<>(speakers);
    }

    public List<Speaker> searchPrefix(String lowerCasedText) {
        List<Speaker> found = new ArrayList<>();
        for (Speaker speaker : speakers) {
            if (matches(lowerCasedText, speaker.getDisplayName(), speaker.getCompanyName())) {
                found.add(speaker);
            }
        }
        return found;
    }

    /**
     * Whether a text, or one of its words, starts with the searched text.
     */
    static boolean matches(String lowerCasedText, String... texts) {
        for (String text : texts) {
            if (text == null) {
                continue;
            }
            String lower = text.toLowerCase(Locale.ROOT);
            if (lower.startsWith(lowerCasedText)) {
                return true;
            }
            for (String word : lower.split("[\\s,]+")) {
                if (word.startsWith(lowerCasedText)) {
                    return true;
                }
            }
        }
        return false;
    }
}
