// Stand-in for com.alamkanak.weekview.WeekView (Android-Week-View library): only what the app calls.
// A plain view showing three days side by side from a first day and an hour on top; each timed event
// is a coloured rectangle with its title, and a tap on one is passed to the OnEventClickListener.
// The hours below the screen scroll up (View.scrollBy), as the library's drag scrolls them.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A stub that does less than the library's WeekView: it always shows exactly three days from the
 * given date, with a fixed 60dp hour height, no horizontal swipe between days and the dates along
 * the bottom instead of a header. All-day events are never drawn, while the library shows them.
 * goToHour crops the earlier hours away entirely, so they cannot be scrolled back into view as in
 * the library.
 */
public class WeekView extends View {
    private static final int DAYS = 3;
    private final List<WeekViewEvent<?>> events = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float hourHeight;
    private Calendar firstDay = startOfDay(Calendar.getInstance());
    private int topHour;
    private OnEventClickListener listener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hourHeight = 60 * getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void submit(List<? extends WeekViewDisplayable<?>> items) {
        events.clear();
        for (WeekViewDisplayable<?> item : items) {
            events.add(item.toWeekViewEvent());
        }
        invalidate();
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
    }

    public void goToCurrentTime() {
        Calendar now = Calendar.getInstance();
        goToDate(now);
        goToHour(now.get(Calendar.HOUR_OF_DAY));
    }

    public void goToDate(Calendar date) {
        firstDay = startOfDay((Calendar) date.clone());
        invalidate();
    }

    public void goToHour(int hour) {
        topHour = Math.max(0, Math.min(23, hour));
        scrollTo(0, 0);
        invalidate();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return (int) ((24 - topHour) * hourHeight);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, computeVerticalScrollRange() - getHeight())));
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The event's rectangle on screen, or null when it is not in the days shown. */
    private RectF rectOf(WeekViewEvent<?> event) {
        if (event.allDay || event.startTime == null || event.endTime == null) return null;
        long dayMillis = 24L * 60 * 60 * 1000;
        long fromFirst = event.startTime.getTimeInMillis() - firstDay.getTimeInMillis();
        int day = (int) Math.floor((double) fromFirst / dayMillis);
        if (day < 0 || day >= DAYS) return null;
        float dayWidth = (float) getWidth() / DAYS;
        float top = (fromFirst - day * dayMillis) / 3600000f;
        float bottom = top + (event.endTime.getTimeInMillis() - event.startTime.getTimeInMillis()) / 3600000f;
        return new RectF(day * dayWidth, (top - topHour) * hourHeight, (day + 1) * dayWidth, (bottom - topHour) * hourHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.LTGRAY);
        for (int hour = topHour; hour <= 24; hour++) {
            float y = (hour - topHour) * hourHeight;
            canvas.drawLine(0, y, getWidth(), y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.format(Locale.US, "%02d:00", hour), getWidth() - paint.measureText("00:00") - 4, y + paint.getTextSize(), paint);
            paint.setColor(Color.LTGRAY);
        }
        for (WeekViewEvent<?> event : events) {
            RectF rect = rectOf(event);
            if (rect == null) continue;
            paint.setColor(event.style.backgroundColor);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.BLACK);
            paint.setStrikeThruText(event.style.textStrikeThrough);
            canvas.drawText(event.title == null ? "" : event.title, rect.left + 4, rect.top + paint.getTextSize(), paint);
            paint.setStrikeThruText(false);
        }
        paint.setColor(Color.DKGRAY); // the days shown, along the bottom
        Calendar day = (Calendar) firstDay.clone();
        for (int d = 0; d < DAYS; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            canvas.drawText(new SimpleDateFormat("EEE d MMM yyyy", Locale.US).format(day.getTime()), d * getWidth() / (float) DAYS + 4, getScrollY() + getHeight() - 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            for (WeekViewEvent<?> event : events) {
                RectF rect = rectOf(event);
                if (rect != null && listener != null && rect.contains(motionEvent.getX(), motionEvent.getY() + getScrollY())) {
                    listener.onEventClick(event.data, rect);
                    break;
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
