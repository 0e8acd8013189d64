/*
 * Hosts a fragment in a bare activity and lists the texts a view shows. `of` lays the view out at
 * a fixed 720 by 6000 pixel size, then walks the tree depth first, so texts come in the order the
 * views appear in the hierarchy.
 */
package com.jalralor.showcase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a fragment in a plain activity and reads the visible texts of a view, laid out on a tall
 * screen so every row of a list is there.
 */
public final class ScreenTexts {

    private ScreenTexts() {
    }

    /**
     * `setup()` takes the activity through create, start and resume. `commitNow` adds the fragment
     * at once, so its view exists when this method returns.
     */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Measures with EXACTLY specs and then lays out at the same 720 by 6000 size. The tall height
     * lets list containers lay out their rows, so those rows are in the tree the walk reads.
     */
    public static List<String> of(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 6000);
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with its whole subtree, even when
        // its children are visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with empty text adds nothing. A TextView that is also a ViewGroup still has
        // its children walked below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
