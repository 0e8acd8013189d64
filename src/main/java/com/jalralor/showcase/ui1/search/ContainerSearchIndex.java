package com.jalralor.showcase.ui1.search;

import com.jalralor.showcase.events.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Prefix search over the portal's shows: a show matches when its name, or a word of it, starts
 * with the (lower-case) query.
 */
public class ContainerSearchIndex {
    private final List<Event> eventList;

    public ContainerSearchIndex(List<Event> eventList) {
        this.eventList = eventList;
    }

    public List<Event> searchPrefix(String lowerCaseQuery) {
        List<Event> result = new ArrayList<>();
        for (Event event : eventList) {
            String name = event.getShowName() == null ? "" : event.getShowName().toLowerCase();
            if (name.startsWith(lowerCaseQuery) || name.contains(" " + lowerCaseQuery)) {
                result.add(event);
            }
        }
        return result;
    }
}
