package com.jalralor.showcase.ui1.search;

import com.jalralor.showcase.obj.Exhibitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Exhibitors found by a prefix of their name, of a word in it, or of their booth. Filled on a
 * worker thread and searched on the UI thread; a search before it is filled finds nothing.
 */
public class ExhibitorSearchIndex {
    private volatile List<Exhibitor> exhibitors = new ArrayList<>();

    public void refreshSearchIndex(List<Exhibitor> exhibitors) {
        List<Exhibitor> indexed = new ArrayList<>();
        if (exhibitors != null) {
            for (Exhibitor exhibitor : exhibitors) {
                if (!exhibitor.isHeader() && exhibitor.getName() != null) {
                    indexed.add(exhibitor);
                }
            }
        }
        this.exhibitors = indexed;
    }

    public List<Exhibitor> searchPrefix(String lowerCasedText) {
        List<Exhibitor> found = new ArrayList<>();
        for (Exhibitor exhibitor : exhibitors) {
            if (SpeakerSearchIndex.matches(lowerCasedText, exhibitor.getName(), exhibitor.getBooth())) {
                found.add(exhibitor);
            }
        }
        return found;
    }
}
