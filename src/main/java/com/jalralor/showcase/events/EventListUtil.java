/*
 * Sorts a copy of the list by start date text, then inserts a header Event before each run of
 * shows that share a year and returns the mixed list; the caller's list keeps its order.
 */
package com.jalralor.showcase.events;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups a show list under year headers, in the order of the shows' start dates.
 */
public class EventListUtil {

    public static List<Event> addHeader(List<Event> eventList) {
        List<Event> sorted = new ArrayList<>(eventList);
        // String.valueOf turns a null date into the text "null", so such shows sort by that text
        // instead of throwing.
        sorted.sort((a, b) -> String.valueOf(a.getStartDate()).compareTo(String.valueOf(b.getStartDate())));
        List<Event> result = new ArrayList<>();
        String lastYear = null;
        for (Event event : sorted) {
            // The year is the first four characters of the start date text. Null dates and dates
            // shorter than four characters give "", so they share one header.
            String year = TextUtils.isEmpty(event.getStartDate()) || event.getStartDate().length() < 4 ? "" : event.getStartDate().substring(0, 4);
            if (!year.equals(lastYear)) {
                Event header = new Event();
                header.setHeader(true);
                header.setHeaderText(year);
                // Each header takes the status of the first show under it.
                header.setStatus(event.getStatus());
                result.add(header);
                lastYear = year;
            }
            result.add(event);
        }
        return result;
    }
}
