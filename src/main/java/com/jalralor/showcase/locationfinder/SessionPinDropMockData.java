/*
 * Supplies a fixed list of three demo room pins, each with a room name, a popup text and a
 * position in map source pixels. Each new instance builds the list in its constructor, and
 * getListOfPins hands out that same list.
 */
package com.jalralor.showcase.locationfinder;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class SessionPinDropMockData {

    /**
     * One room marker: the location finder draws it at dropPinLocation, labels it with roomName
     * and shows popupMessage in the details card, e.g. "There are 25 Sessions".
     */
    public static class Pin {

        private String roomName;

        private String popupMessage;

        private PointF dropPinLocation;

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getPopupMessage() {
            return popupMessage;
        }

        public void setPopupMessage(String message) {
            this.popupMessage = message;
        }

        public PointF getDropPinLocation() {
            return dropPinLocation;
        }

        public void setDropPinLocation(PointF dropPinLocation) {
            this.dropPinLocation = dropPinLocation;
        }
    }

    private List<Pin> listOfPins = new ArrayList<>();

    public SessionPinDropMockData() {
        createMockData();
    }

    private void createMockData() {

        List<Pin> list = new ArrayList<>();

        Pin pin = new Pin();
        pin.setRoomName("301");
        pin.setPopupMessage("25 Sessions");
        // Coordinates are in map source pixels. The pins sit 140 and 115 pixels apart vertically,
        // so the 80-pixel hit boxes the fragment uses overlap only in a narrow band between rooms
        // 303 and 302.
        pin.setDropPinLocation(new PointF(3010, 3180));
        list.add(pin);

        Pin secondPin = new Pin();
        secondPin.setRoomName("303");
        secondPin.setPopupMessage("10 Sessions");
        secondPin.setDropPinLocation(new PointF(3065, 3040));
        list.add(secondPin);

        Pin thirdPin = new Pin();
        thirdPin.setRoomName("302");
        thirdPin.setPopupMessage("5 Sessions");
        thirdPin.setDropPinLocation(new PointF(3115, 2925));
        list.add(thirdPin);

        listOfPins = list;
    }

    /**
     * Returns the internal list itself, so any change a caller makes shows up in this instance.
     */
    public List<Pin> getListOfPins() {
        return listOfPins;
    }
}
