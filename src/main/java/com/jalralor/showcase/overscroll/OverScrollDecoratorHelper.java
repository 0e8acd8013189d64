package com.jalralor.showcase.overscroll;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a list the over-scroll bounce: dragged on past either end, the list follows the finger at
 * a third of the distance and springs back when let go.
 */
public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    private static final float DRAG_RATIO = 3f;
    private static final long BOUNCE_BACK_MS = 300;

    @SuppressLint("ClickableViewAccessibility")
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        boolean vertical = orientation == ORIENTATION_VERTICAL;
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            // Finger position where the list reached its end; NaN while not over-scrolling.
            private float edgeStart = Float.NaN;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float position = vertical ? event.getRawY() : event.getRawX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Float.isNaN(edgeStart)) {
                            edgeStart = position;
                            return false;
                        }
                        float offset = (position - edgeStart) / DRAG_RATIO;
                        // a drag down (offset > 0) goes past the top when the list cannot scroll up
                        int direction = offset > 0 ? -1 : 1;
                        boolean atEnd = vertical ? !recyclerView.canScrollVertically(direction)
                                : !recyclerView.canScrollHorizontally(direction);
                        if (offset != 0 && atEnd) {
                            if (vertical) {
                                view.setTranslationY(offset);
                            } else {
                                view.setTranslationX(offset);
                            }
                            return true;
                        }
                        edgeStart = position;
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        edgeStart = Float.NaN;
                        view.animate().translationX(0).translationY(0).setDuration(BOUNCE_BACK_MS).start();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
