/*
 * Builds Material chips from pill data, each coloured from an "r,g,b" string, with black or white
 * text chosen by how dark that colour is. In SESSION_LIST mode the pills sit in a single
 * horizontal row and cannot be tapped. In SESSION_DETAIL mode the view stacks vertically, adds a
 * bold title for each distinct header followed by that header's pills, and a tap on a pill opens a
 * prefiltered session list. setChips must run before any tap, because the click handler uses the
 * Activity stored there.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.ui1.session.SessionPillFeature;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.google.android.material.chip.Chip;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomPillView extends LinearLayout {
    private Context context;
    /**
     * Values for the layoutType argument of setChips; any other value adds nothing to the view.
     */
    public static final int SESSION_LIST = 1;
    public static final int SESSION_DETAIL = 2;
    /**
     * Set by setChips and read when a chip is tapped to start the session list.
     */
    private Activity activity;

    public CustomPillView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomPillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomPillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_pills, this, true);
    }

    public void setChips(Activity activity, List<SessionPillFeature.Pill> pills, int layoutType) {
        this.activity = activity;
        // A HashSet removes duplicate headers, but its iteration order is not the order in which
        // the pills arrive, so header groups can appear in any order.
        Set<String> headers = new HashSet<>();

        if (layoutType == SESSION_LIST){
            setOrientation(HORIZONTAL);
            //one set of pills, put in horizontally
            for (SessionPillFeature.Pill pill: pills){
                addPillsToView(pill,layoutType);
            }
        }else if (layoutType == SESSION_DETAIL){
            //pill group into layout
            setOrientation(VERTICAL);
            //get distinct headers
            for (SessionPillFeature.Pill pill: pills){
                headers.add(pill.getHeader());
            }

            //make header textView
            //add pill after each header
            for (String header: headers){
                TextView textView = new TextView(context);
                textView.setText(header);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(16);
                textView.setTypeface(null, Typeface.BOLD);
                // Padding values are raw pixels, not dp.
                textView.setPadding(0,10,0,5);
                addView(textView);
                for (SessionPillFeature.Pill pill: pills){
                    if (pill.getHeader().equals(header)){
                        addPillsToView(pill,layoutType);
                    }
                }
            }

        }


    }

    private void addPillsToView(SessionPillFeature.Pill pill,int layoutType){
        Chip chip = new Chip(context);
        chip.setText(pill.getPill());
        chip.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        chip.setTextStartPadding(50f);
        chip.setTextEndPadding(50f);

        // Expects at least three comma-separated integers. For example, "30, 144, 255" is split,
        // trimmed and turned into Color.rgb(30, 144, 255). Fewer than three parts throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] split = pill.getRgbValues().split(",");
        int red,blue,green;
        red = Integer.parseInt(split[0].trim());
        green = Integer.parseInt(split[1].trim());
        blue = Integer.parseInt(split[2].trim());
        int rgb = Color.rgb(red, green, blue);
        chip.setChipBackgroundColor(ColorStateList.valueOf(rgb));
        // Picks white text on dark backgrounds and black text on light ones so the label stays
        // readable.
        if (ColorUtilsKt.isColorDark(rgb)){
            chip.setTextColor(Color.WHITE);
        }else{
            chip.setTextColor(Color.BLACK);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are in pixels; the 30 on the end side spaces neighbouring chips apart.
        lp.setMargins(0,10,30,10);
        chip.setLayoutParams(lp);
        if (layoutType == SESSION_LIST){
            // In list mode the chip takes no clicks, checks or focus.
            chip.setClickable(false);
            chip.setCheckable(false);
            chip.setFocusable(false);
        }else if (layoutType == SESSION_DETAIL){
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //start activity to prefiltered sessions
                    PrefilteredSessionsListActivity.PreFilteredSessionConfiguration config = new PrefilteredSessionsListActivity.PreFilteredSessionConfiguration();
                    // Opens the session list with only the day selector shown, search and
                    // filtering hidden, the pill's text as title, and the pill's key as the
                    // filter.
                    config
                            .setDaySelectorVisible(true)
                            .setSearchBarVisible(false)
                            .setFilteringVisible(false)
                            .setTitle(pill.getPill());
                    config.setFiltersKey(pill.getPillKey());
                    PrefilteredSessionsListActivity.startPrefilteredSessionsListActivity(activity,config);
                }
            });
        }

        addView(chip);
    }


}
