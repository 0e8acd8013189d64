// Stand-in for com.alamkanak.weekview.WeekViewDisplayable (Android-Week-View library): only what the app calls.
package com.alamkanak.weekview;

public interface WeekViewDisplayable<T> {
    WeekViewEvent<T> toWeekViewEvent();
}
