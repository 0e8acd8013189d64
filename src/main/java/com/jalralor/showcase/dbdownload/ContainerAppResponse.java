package com.jalralor.showcase.dbdownload;

import com.jalralor.showcase.events.Event;

import java.util.List;

/**
 * The shows the container app lists, or an error.
 */
public class ContainerAppResponse extends AsyncRespond {
    private List<Event> eventList;

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }
}
