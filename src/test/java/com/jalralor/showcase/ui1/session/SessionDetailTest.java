package com.jalralor.showcase.ui1.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.KeyKeeper;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a session opens its detail: title, and the schedule card with its room.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionDetailTest {

    @Test
    public void sessionDetailShowsTitleAndRoom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "USER-DEFAULT");
        KeyKeeper.getInstance(context).setDefaultUserKey("USER-DEFAULT");
        KeyKeeper.getInstance(context).setUserKey("USER-DEFAULT");
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SessionObject.findSessionObjectByKeyId(activity, "SES-A1").openDetailActivity(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(v6SessionDetailActivity.class, intent).setup().visible().get();
        assertEquals("Syncing Data on Mobile", ((TextView) detail.findViewById(R.id.textView_title_view_session)).getText().toString());
        StringBuilder texts = new StringBuilder();
        collect(detail.findViewById(R.id.cv_sessions_schedule), texts);
        assertTrue(texts.toString(), texts.toString().contains("Room 201"));
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
