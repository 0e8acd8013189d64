package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalralor.showcase.R;
import com.google.android.material.button.MaterialButton;

/**
 * Bar above a list: a search box that opens the search screen, a sort button and a filter
 * button.
 */
public class CustomSearchBoxView extends LinearLayout {
    private View searchButton;
    private ImageButton sortButton;
    private MaterialButton filterButton;

    public CustomSearchBoxView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomSearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_view_search_box, this, true);
        searchButton = findViewById(R.id.search_box_search);
        sortButton = findViewById(R.id.search_box_sort);
        filterButton = findViewById(R.id.search_box_filter);
    }

    /**
     * Tints the sort button, so a sort other than the default stands out.
     */
    public void setSortButtonColorAlert(int color) {
        sortButton.setImageTintList(ColorStateList.valueOf(color));
    }

    public View getSearchButton() {
        return searchButton;
    }

    public View getSortButton() {
        return sortButton;
    }

    public MaterialButton getFilterButton() {
        return filterButton;
    }
}
