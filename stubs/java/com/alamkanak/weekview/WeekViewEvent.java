// Stand-in for com.alamkanak.weekview.WeekViewEvent (Android-Week-View library): only what the app calls.
package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Holds an event's id, title, location, times, all-day flag, style and attached data; the chained
 * builders write straight into one object, which build returns without checking that the start and
 * end times were set.
 */
public class WeekViewEvent<T> {
    Long id;
    String title;
    String location;
    Calendar startTime;
    Calendar endTime;
    boolean allDay;
    Style style = new Style();
    T data;

    public Long getId() {
        return id;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public static class Style {
        int backgroundColor = 0xFF3F51B5;
        boolean textStrikeThrough;

        public static class Builder {
            private final Style style = new Style();

            public Builder setBackgroundColor(int color) {
                style.backgroundColor = color;
                return this;
            }

            public Builder setTextStrikeThrough(boolean strikeThrough) {
                style.textStrikeThrough = strikeThrough;
                return this;
            }

            public Style build() {
                return style;
            }
        }
    }

    public static class Builder<T> {
        private final WeekViewEvent<T> event = new WeekViewEvent<>();

        public Builder(T data) {
            event.data = data;
        }

        public Builder<T> setId(Long id) {
            event.id = id;
            return this;
        }

        public Builder<T> setTitle(String title) {
            event.title = title;
            return this;
        }

        public Builder<T> setLocation(String location) {
            event.location = location;
            return this;
        }

        public Builder<T> setStartTime(Calendar startTime) {
            event.startTime = startTime;
            return this;
        }

        public Builder<T> setEndTime(Calendar endTime) {
            event.endTime = endTime;
            return this;
        }

        public Builder<T> setAllDay(boolean allDay) {
            event.allDay = allDay;
            return this;
        }

        public Builder<T> setStyle(Style style) {
            event.style = style;
            return this;
        }

        public WeekViewEvent<T> build() {
            return event;
        }
    }
}
