// Stand-in for com.alamkanak.weekview.OnEventClickListener (Android-Week-View library): only what the app calls.
package com.alamkanak.weekview;

import android.graphics.RectF;

public interface OnEventClickListener<T> {
    void onEventClick(T data, RectF eventRect);
}
