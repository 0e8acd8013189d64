// Stand-in for com.prolificinteractive.materialcalendarview.MaterialCalendarView (material-calendarview 2.x): only what the app calls.
// A plain month grid: a header with the month and arrows to page months, then one cell per day;
// decorators style the cells and a tap selects a day.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final GridLayout grid;
    private final Calendar month = Calendar.getInstance();
    private CalendarDay selected;
    /**
     * A fixed default, where the library takes the theme's accent colour.
     */
    private int selectionColor = 0xFF3F51B5;
    private OnDateSelectedListener listener;

    /**
     * Layout attributes go only to LinearLayout, so the library's own calendar attributes are not
     * read, and there is no weekday label row or swipe paging.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = new LinearLayout(context);
        header.addView(arrow("<", -1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(">", 1));
        addView(header);
        grid = new GridLayout(context);
        grid.setColumnCount(7);
        addView(grid);
        invalidateDecorators();
    }

    private TextView arrow(String text, final int months) {
        TextView arrow = new TextView(getContext());
        arrow.setText(text);
        arrow.setPadding(24, 8, 24, 8);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, months);
                invalidateDecorators();
            }
        });
        return arrow;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        invalidateDecorators();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void removeDecorator(DayViewDecorator decorator) {
        decorators.remove(decorator);
        invalidateDecorators();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the shown month's cells, asking every decorator about each day. */
    public void invalidateDecorators() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        grid.removeAllViews();
        int cellWidth = getResources().getDisplayMetrics().widthPixels / 9;
        int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            grid.addView(new View(getContext()), cellWidth, cellWidth);
        }
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final CalendarDay day = CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, d);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : new ArrayList<>(decorators)) {
                if (decorator.shouldDecorate(day)) decorator.decorate(facade);
            }
            SpannableString text = new SpannableString(String.valueOf(d));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(text);
            if (day.equals(selected)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                cell.setBackground(circle);
            } else if (facade.background != null) {
                cell.setBackground(facade.background);
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = day;
                    invalidateDecorators();
                    if (listener != null) listener.onDateSelected(MaterialCalendarView.this, day, true);
                }
            });
            grid.addView(cell, cellWidth, cellWidth);
        }
    }
}
