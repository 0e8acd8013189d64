package com.jalralor.showcase.ui1.planner;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.landing.LandingActivity;
import com.jalralor.showcase.ui1.planner.authenricate.MyPlannerLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPlannerFragmentTest {

    private KeyKeeper keyKeeper;

    @Before
    public void setUp() throws Exception {
        TestDatabases.open(RuntimeEnvironment.getApplication(), "CRM-ANNA");
        keyKeeper = KeyKeeper.getInstance(RuntimeEnvironment.getApplication());
        keyKeeper.setDefaultUserKey("USER-DEFAULT");
        keyKeeper.setDefaultAppsKey("APP-DEFAULT");
    }

    private ActivityController<AppCompatActivity> controller;

    private AppCompatActivity open() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyPlannerFragment()).commitNow();
        return activity;
    }

    private void tap(AppCompatActivity activity, String title) {
        RecyclerView items = activity.findViewById(R.id.my_planner_rv);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.textViewItem_view_home_item);
            if (title.contentEquals(text.getText())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    @Test
    public void signedOutUserIsAskedToSignIn() {
        keyKeeper.setUserKey("USER-DEFAULT");
        Intent started = shadowOf(open()).getNextStartedActivity();
        assertEquals(MyPlannerLoginActivity.class.getName(), started.getComponent().getClassName());
    }

}
