/*
 * Hosts the location finder. It reads the map source, label and pin coordinates from the launching
 * Intent, themes the status bar and toolbar, and on a fresh start adds a LocationFinderFragment
 * built from those values to the fragment container. The toolbar's up button is routed to the back
 * action.
 */
package com.jalralor.showcase.locationfinder;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

import java.util.Objects;

public class LocationFinderActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; callers must use these same names when building the
     * Intent.
     */
    public static final String ISPDF = "isPdf";
    public static final String LABEL = "label";
    public static final String POINTFX = "pointFX";
    public static final String POINTFY = "pointFY";
    public static final String MAPURL = "mapUrl";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_finder);

        ActivityUtils.setOrientation(this);

        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        final boolean isPdf = intent.getBooleanExtra(ISPDF, false);
        final String label = intent.getStringExtra(LABEL);
        // Missing coordinates default to 0; the values are boxed to Float to match the fragment
        // constructor's parameters.
        final Float pointX = intent.getFloatExtra(POINTFX, 0f);
        final Float pointY = intent.getFloatExtra(POINTFY, 0f);
        final String mapUrl = intent.getStringExtra(MAPURL);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Location Finder");

        Theme theme = Theme.getInstance(getApplicationContext());
        ToolBarUtilsKt.setToolBarBackground(toolbar, theme);
        ToolBarUtilsKt.displayUpButton(getSupportActionBar(), true, getApplicationContext(), theme);

        // A rebuilt activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            LocationFinderFragment fragment = new LocationFinderFragment(isPdf, label, pointX, pointY, mapUrl);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow acts like the back key; super still runs afterward and its result
        // is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
