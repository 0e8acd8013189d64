package com.jalralor.showcase.ui1.planner.authenricate;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

/**
 * Hosts v6MyPlannerLoginFragment; started for a result, it ends with RESULT_OK once the user signed in.
 */
public class MyPlannerLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_planner_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new v6MyPlannerLoginFragment()).commit();
        }
    }
}
