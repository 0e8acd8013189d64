package com.jalralor.showcase.parent;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

/**
 * Base of the detail screens: sets a layout holding the fragment_container that the subclass fills
 * with its detail fragment (the fragment sets its own toolbar).
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
    }
}
