/*
 * Walks the polling screen through a seeded Firestore poll under the test database. Each question
 * appears as a fragment page, read through page(), and the activity's next, previous, grey and end
 * buttons move between pages. The tests check checkbox limits, that answers survive moving back
 * and forth, the answers stored in Firestore, the results count, leaving with back, and
 * recreation. openPoll() rewrites poll documents and reopens the screen; answers() reads stored
 * answers through a snapshot listener. Every step that changes state is followed by idling the
 * main looper, because the screen and the Firestore callbacks post their work there.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.TestDatabases;
import com.jalralor.showcase.messaging.ConversationTest;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollingActivityTest {

    /**
     * Document id of the poll seeded under the show's Global polling collection.
     */
    private static final String SEED_POLL = "6Ka4qBxaFo8685jQ0faU";

    private ActivityController<PollingActivity> controller;
    private PollingActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDatabases.open(context, "CRM-ANNA");
        // Clears the static instance field before the activity is built, so getInstance() is not
        // handed the object an earlier test used.
        ReflectionHelpers.setStaticField(FirebaseFirestore.class, "instance", null);
        open();
    }

    /**
     * Builds and resumes a new activity, then idles. openPoll() and the board-show test call it
     * again after changing data or keys.
     */
    private void open() {
        controller = Robolectric.buildActivity(PollingActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Takes the last fragment in the manager as the question on screen.
     */
    private View page() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    private String title(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up through the activity because the navigation buttons sit outside the question
     * fragment; the idle lets the page change finish.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void everyQuestionTypeIsAnsweredAndTheResultsCountThem() {
        assertEquals("Which topics interest you?", title(R.id.polling_check_box_title));
        assertEquals("(limit 2)", title(R.id.polling_check_box_limit));
        // nothing chosen: only the grey button shows, and it does not move on
        assertFalse(shown(R.id.polling_next_button));
        click(R.id.polling_gray_button);
        assertEquals("Which topics interest you?", title(R.id.polling_check_box_title));

        LinearLayout boxes = page().findViewById(R.id.checkbox_linear_layout);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        // With two boxes checked and a limit of 2, the remaining plain box is disabled.
        assertFalse(boxes.getChildAt(2).isEnabled());
        // The fourth child is a row, not a CheckBox; its second child is the free-text field for
        // the "Other" choice.
        LinearLayout other = (LinearLayout) boxes.getChildAt(3);
        assertEquals("Other", ((EditText) other.getChildAt(1)).getHint().toString());
        click(R.id.polling_next_button);

        RadioGroup radio = page().findViewById(R.id.polling_radio_group);
        assertEquals("How did you hear about the show?", title(R.id.polling_radio_title));
        ((RadioButton) radio.getChildAt(0)).setChecked(true);
        // Back keeps the checkbox answers; Next again restores the radio answer
        click(R.id.polling_previous_button);
        assertTrue(((CheckBox) ((LinearLayout) page().findViewById(R.id.checkbox_linear_layout)).getChildAt(1)).isChecked());
        click(R.id.polling_next_button);
        assertTrue(((RadioButton) ((RadioGroup) page().findViewById(R.id.polling_radio_group)).getChildAt(0)).isChecked());
        // A restored answer is enough to show the next button again.
        assertTrue(shown(R.id.polling_next_button));
        click(R.id.polling_next_button);

        assertEquals("What should we improve?", title(R.id.polling_input_text_title));
        ((EditText) page().findViewById(R.id.polling_edit_text)).setText("More coffee");
        click(R.id.polling_next_button);

        assertEquals("Rate the keynote", title(R.id.polling_star_rating_title));
        ((RatingBar) page().findViewById(R.id.polling_star_rating)).setRating(4);
        click(R.id.polling_next_button);

        assertEquals("Which day suits the workshop?", title(R.id.polling_picker_view_title));
        // On the last question the next button is labelled Finish.
        assertEquals("Finish", ((TextView) activity.findViewById(R.id.polling_next_button)).getText().toString());
        // a second pick replaces the first
        ((Spinner) page().findViewById(R.id.polling_spinner)).setSelection(1);
        idle();
        ((Spinner) page().findViewById(R.id.polling_spinner)).setSelection(2);
        idle();
        click(R.id.polling_next_button);

        // After Finish the next button is hidden and the answers are stored under the seed poll's
        // Answers collection.
        assertFalse(shown(R.id.polling_next_button));
        Map<String, Object> answers = answers(SEED_POLL).get(0);
        assertTrue(answers.toString().contains("More coffee"));
        assertTrue(answers.toString().contains("answer=4.0"));
        // The answer is matched as Map.toString text, so this depends on the key order of the
        // stored option map.
        assertTrue(answers.toString().contains("answer_title=Tuesday, answer_type=checkbox, answer=false"));

        page().findViewById(R.id.polling_questions_end_button).performClick();
        Intent results = shadowOf(activity).getNextStartedActivity();
        // The end button's intent is recorded, not launched, so the results activity is built from
        // it here.
        PollingResultActivity resultActivity = Robolectric.buildActivity(PollingResultActivity.class, results).setup().get();
        idle();
        GraphResultsFragment first = (GraphResultsFragment) resultActivity.getSupportFragmentManager().getFragments().get(0);
        // seeded 4 + 2 + 1 + 0 choices, plus this user's two
        assertEquals("Numbers of participants that answered: 9",
                ((TextView) first.getView().findViewById(R.id.polling_results_number)).getText());

        // the answers are posted: back from the end screen leaves the poll
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeOrOnTheFirstQuestionLeavesThePoll() {
        // Back on the first question finishes the activity at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // a show whose poll is not out yet
        KeyKeeper.getInstance(activity).setShowKey("SHOW-BOARD");
        // Reopens the screen so the new show key is read from the start.
        open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherAttendeesAnswerLeavesTheQuestionsBeingAnsweredAlone() {
        ((CheckBox) ((LinearLayout) page().findViewById(R.id.checkbox_linear_layout)).getChildAt(0)).setChecked(true);
        click(R.id.polling_next_button);
        // Writes a separate answer document from outside the screen, the way another attendee's
        // answer would arrive through Firestore.
        global().document(SEED_POLL).collection("Answers").add(Map.of("Questions", List.of(Map.of("question_id", "Q2",
                "answer_options", List.of(Map.of("answer_id", "Q2B", "answer", true))))));
        idle();

        click(R.id.polling_previous_button);
        // Going back must still reach the first question, so the incoming answer has not reset the
        // pages.
        assertEquals("Which topics interest you?", title(R.id.polling_check_box_title));
    }

    @Test
    public void aRebuildShowsThePollAgain() {
        // recreate() replaces the activity object, so the field has to be read again from the
        // controller.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("Which topics interest you?", title(R.id.polling_check_box_title));
        assertTrue(shown(R.id.polling_gray_button));
    }

    @Test
    public void restoredCheckboxAnswersCountTowardsTheLimit() {
        // Opens the seed poll with its questions reordered so the radio question comes first and
        // the checkbox question second; the checkbox answers are then restored by going back and
        // forward.
        openPoll(SEED_POLL, 1, 0);
        ((RadioButton) ((RadioGroup) page().findViewById(R.id.polling_radio_group)).getChildAt(0)).setChecked(true);
        click(R.id.polling_next_button);
        LinearLayout boxes = page().findViewById(R.id.checkbox_linear_layout);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        click(R.id.polling_previous_button);
        click(R.id.polling_next_button);

        // Restored checks still count toward the limit of 2, so the third box stays disabled after
        // the page is rebuilt.
        assertFalse(((LinearLayout) page().findViewById(R.id.checkbox_linear_layout)).getChildAt(2).isEnabled());
    }

    @Test
    public void answersGoUnderThePollThatWasShown() {
        // With a different id, openPoll also closes the seed poll, so the only open poll has the
        // single radio question.
        openPoll("MembersPoll", 1);
        ((RadioButton) ((RadioGroup) page().findViewById(R.id.polling_radio_group)).getChildAt(0)).setChecked(true);
        click(R.id.polling_next_button);
        // Answering the only question stores exactly one answer document under the poll that was
        // on screen.
        assertEquals(1, answers("MembersPoll").size());
    }

    /** Opens the poll screen on a poll under id made of the seed poll's questions at the given indexes; another id closes the seed poll. */
    @SuppressWarnings("unchecked")
    private void openPoll(String id, int... questions) {
        // getResult() is called at once, so the get task must already be complete when it returns.
        // The copy keeps the seed document's own data unchanged while Questions is replaced.
        Map<String, Object> poll = new HashMap<>(global().document(SEED_POLL).get().getResult().getData());
        List<Object> chosen = new ArrayList<>();
        for (int question : questions) {
            chosen.add(((List<Object>) poll.get("Questions")).get(question));
        }
        poll.put("Questions", chosen);
        global().document(id).set(poll);
        if (!id.equals(SEED_POLL)) {
            // new Date(0) is the epoch, an end time in the past.
            poll.put("end_time", new Date(0));
            global().document(SEED_POLL).set(poll);
        }
        open();
    }

    private static CollectionReference global() {
        // Polls live at the path SHOW-EXPO, then Polling, then Global, under the show key used in
        // these tests.
        return FirebaseFirestore.getInstance().collection("SHOW-EXPO").document("Polling").collection("Global");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> answers(String poll) {
        List<Map<String, Object>> answers = new ArrayList<>();
        global().document(poll).collection("Answers").addSnapshotListener((value, error) -> {
            for (DocumentSnapshot document : value.getDocuments()) {
                answers.add(document.toObject(Map.class));
            }
        });
        idle();
        return answers;
    }
}
