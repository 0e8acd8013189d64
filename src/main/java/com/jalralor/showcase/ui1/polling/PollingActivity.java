/*
 * Runs a poll one question at a time and then submits the answers. A Firestore snapshot listener
 * on the Global polling collection under the show key loads a poll, and if the current time falls
 * inside the poll's start and end times it shows the first question fragment. Next advances
 * currentQuestionNumber, updates the buttons and the progress bar, and then either adds the next
 * question fragment on the back stack or, after the last question, posts the answers with the
 * trackCount fields removed to that poll's Answers subcollection and replaces the view with the
 * end fragment. Back and Previous step down the stack while undoing those button and progress
 * changes, and the toolbar home button asks for confirmation through a cancel dialog. polling,
 * fragment, currentQuestionNumber and lastQuestion are shared by the listener, the click handlers
 * and onBackPressed.
 */
package com.jalralor.showcase.ui1.polling;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.dialogs.CustomCancelDialog;
import com.jalralor.showcase.ui1.session.detail.v6SessionDetailFragment;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class PollingActivity extends AppCompatActivity implements CustomCancelDialog.onYesNoCallBack{

    /**
     * The progress added for each question is 100 divided by the question count using int
     * division, so 3 questions give 33 each and the bar stands at 99 after the third Next.
     */
    private int progressPercentPerQuestion;
    private ProgressBar progressBar;
    private MaterialButton previousButton;
    private MaterialButton nextButton;
    /**
     * The question fragments show this button in place of nextButton until an answer exists, as
     * the checkbox fragment does; it is tinted differently from the other two buttons.
     */
    private MaterialButton greyButton;
    /**
     * The fragment currently shown, either a question or the end screen; while it is null the
     * snapshot listener can still load and start a poll.
     */
    private BottomNavLinkedFragment fragment;
    private Activity activity;
    private PollingObject polling;
    private CustomCancelDialog customCancelDialog;
    private AlertDialog alertDialog;
    private ListenerRegistration pollRegistration;
    /**
     * The Firestore id of the poll in polling, used as the parent document of the Answers
     * subcollection when submitting.
     */
    private String pollId;

    /**
     * The index of the question being shown; after the last Next it equals the question count.
     */
    private int currentQuestionNumber = 0;
    /**
     * Set once the answers are posted; it makes changeFragment do nothing and makes back finish
     * the activity.
     */
    private boolean lastQuestion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The question fragments hold this activity's poll and buttons, which a rebuild cannot hand
        // back to them: they are not restored, and the listener below starts the poll again.
        super.onCreate(null);
        setContentView(R.layout.activity_polling);

        activity = this;

        progressBar = findViewById(R.id.polling_progress_bar);
        previousButton = findViewById(R.id.polling_previous_button);
        nextButton = findViewById(R.id.polling_next_button);
        greyButton = findViewById(R.id.polling_gray_button);

        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        ToolBarUtilsKt.setToolBarForDetail(actionBar, activity, Theme.getInstance(activity).getThemeColorTop());
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(activity));
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        KeyKeeper keyKeeper = KeyKeeper.getInstance(PollingActivity.this);


        // Fires on the first load and again on every change to the collection. Each document in
        // turn replaces polling, so the last document in the snapshot is the one used afterwards.
        // Once a question is shown, later changes leave the poll being answered alone.
        pollRegistration = db
                .collection(keyKeeper.getShowKey())
                .document("Polling")
                .collection("Global")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value,
                                        @Nullable FirebaseFirestoreException e) {

                        // The fragment check makes snapshots that arrive after a question is on
                        // screen do nothing.
                        if(value!=null && fragment == null){
                            if (value.getDocuments().size() > 0 ) {
                                for (DocumentSnapshot doc : value.getDocuments()) {

                                    pollId = doc.getId();
                                    // polling and pollId are replaced for each document even when
                                    // its time window does not match, so they hold the last
                                    // document in the snapshot.
                                    polling  = doc.toObject(PollingObject.class);

                                    progressPercentPerQuestion = 100/polling.getQuestionList().size();

                                    Date currentTime = new Date();

                                    // A poll starts only when the current time is strictly after
                                    // its start time and strictly before its end time; otherwise
                                    // no fragment is shown and the progress bar stays as the
                                    // layout sets it.
                                    if(currentTime.after(polling.getStartTime())){
                                        if(currentTime.before(polling.getEndTime())){

                                            progressBar.setVisibility(View.VISIBLE);
                                            DrawableCompat.setTint(progressBar.getProgressDrawable(), Theme.getInstance(getApplicationContext()).getThemeColorTop());

                                            // On the first load currentQuestionNumber is 0, so
                                            // this shows the first question.
                                            changeFragment();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

        // The drawable is wrapped and then mutated so the tint changes only this button's copy of
        // the background and not state shared with other users of the same drawable.
        Drawable prevButtonWrappedDrawable = DrawableCompat.wrap(previousButton.getBackground());
        prevButtonWrappedDrawable.mutate();
        DrawableCompat.setTint(prevButtonWrappedDrawable, Theme.getInstance(getApplicationContext()).getThemeColorTop());
        prevButtonWrappedDrawable.setBounds(0, 0, prevButtonWrappedDrawable.getIntrinsicWidth(), prevButtonWrappedDrawable.getIntrinsicHeight());

        Drawable nextButtonWrappedDrawable = DrawableCompat.wrap(nextButton.getBackground());
        nextButtonWrappedDrawable.mutate();
        DrawableCompat.setTint(nextButtonWrappedDrawable, Theme.getInstance(getApplicationContext()).getThemeColorTop());
        nextButtonWrappedDrawable.setBounds(0, 0, nextButtonWrappedDrawable.getIntrinsicWidth(), nextButtonWrappedDrawable.getIntrinsicHeight());

        Drawable greyButtonWrappedDrawable = DrawableCompat.wrap(greyButton.getBackground());
        greyButtonWrappedDrawable.mutate();
        DrawableCompat.setTint(greyButtonWrappedDrawable, Theme.getInstance(getApplicationContext()).getGamingGreen());
        greyButtonWrappedDrawable.setBounds(0, 0, greyButtonWrappedDrawable.getIntrinsicWidth(), greyButtonWrappedDrawable.getIntrinsicHeight());

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous goes through onBackPressed so that it shares the same bookkeeping for
                // the index, buttons and progress.
                activity.onBackPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is raised first, so the checks below compare against the question
                // about to be shown; with 4 questions, index 1 reveals Previous and index 3
                // switches the labels to Finish.
                currentQuestionNumber++;

                //changing buttons
                if(currentQuestionNumber == 1){
                    previousButton.setVisibility(View.VISIBLE);
                }else if(currentQuestionNumber == polling.getQuestionList().size()-1){
                    nextButton.setText("Finish");
                    greyButton.setText("Finish");
                }

                progressBar.setProgress(progressBar.getProgress() + progressPercentPerQuestion);

                // Reaching the question count means the final question has just been answered.
                if(currentQuestionNumber == polling.getQuestionList().size()){
                    lastQuestion = true;
                    Log.d("TESTING UPLOAD", KeyKeeper.getInstance(activity).getUserKey());
                    String json = new Gson().toJson(polling);
                    Log.d("TESTING UPLOAD", json);
                    // add() creates a new document with a generated id for each submission; only
                    // success is logged, and the end screen is shown without waiting for the
                    // write.
                    db
                            .collection(keyKeeper.getShowKey())
                            .document("Polling")
                            .collection("Global")
                            .document(pollId)
                            .collection("Answers")
                            .add(removeNullValues(polling))
                            .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                @Override
                                public void onSuccess(DocumentReference documentReference) {
                                    Log.i("firebaseUpload1", documentReference.getId() );
                                }
                            });

                    // The end fragment replaces the container's content instead of being added to
                    // the back stack, and the three navigation buttons are hidden.
                    fragment = new PollingQuestionsEndFragment(polling);
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    greyButton.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.polling_fragment_view, fragment, v6SessionDetailFragment.getTAG())
                            .commit();
                }else{
                    changeFragment();
                }
            }
        });
    }

    /**
     * Builds the fragment for the current question by its type and hands it the question and the
     * shared buttons so it can toggle them. It is added with its tag onto the back stack, so a
     * back press pops it and shows the previous question again.
     */
    private void changeFragment(){
        if(!lastQuestion){

            PollingObject.PollQuestion pollQuestion = polling.getQuestionList().get(currentQuestionNumber);

            switch(pollQuestion.getQuestionType()){
                case PollingObject.CHECKBOX_TYPE:
                    fragment = new PollingCheckBoxFragment(pollQuestion, nextButton, greyButton);
                    break;
                case PollingObject.RADIO_TYPE:
                    fragment = new PollingRadioFragment(pollQuestion, nextButton, greyButton);
                    break;
                case PollingObject.INPUT_TEXT_TYPE:
                    fragment = new PollingInputTextFragment(pollQuestion, nextButton, greyButton);
                    break;
                case PollingObject.STAR_RATING_TYPE:
                    fragment = new PollingStarRatingFragment(pollQuestion, nextButton, greyButton);
                    break;
                case PollingObject.PICKER_VIEW_TYPE:
                    fragment = new PollingPickerViewFragment(pollQuestion, nextButton, greyButton);
                    break;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.polling_fragment_view,
                            fragment,
                            fragment.getTAG()).addToBackStack(fragment.getTAG()).commit();
        }
    }

    /**
     * Serializes the poll with Gson while skipping every field whose name contains trackCount,
     * then parses the JSON back into a HashMap for Firestore. Gson leaves out null fields by
     * default, so they are absent from the map too, and numbers come back as Double values.
     */
    private Map<String, Object> removeNullValues(PollingObject p) {

        // serialize without the trackCount fields, then read back as a map
        Gson gson = new GsonBuilder()
                .addSerializationExclusionStrategy(new ExclusionStrategy() {
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getName().contains("trackCount");
                    }
                    public boolean shouldSkipClass(Class<?> clazz) { return false; }
                }).create();
        String json = gson.toJson(p);

        return new Gson().fromJson(
                json, new TypeToken<HashMap<String, Object>>() {}.getType()
        );

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow does not leave directly; it opens the cancel dialog, and its answer
        // arrives in onYesNoClick.
        if(item.getItemId() == android.R.id.home){
            customCancelDialog = new CustomCancelDialog(this, CustomCancelDialog.POLL);
            customCancelDialog.setOnYesNoClickCallBack(this);
            alertDialog = customCancelDialog.build();

            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Before and on the first question, and on the end screen (the answers are posted), back
        // leaves the poll.
        if(currentQuestionNumber == 0 || lastQuestion){
            finish();
            return;
        }
        // Going back lands on an answered question, so Next is shown and the grey button hidden;
        // with 4 questions, going from index 3 to 2 (size minus 2) puts the labels back to "Next".
        currentQuestionNumber--;
        nextButton.setVisibility(View.VISIBLE);
        greyButton.setVisibility(View.GONE);
        if(currentQuestionNumber == 0){
            previousButton.setVisibility(View.GONE);
        }else if(currentQuestionNumber == polling.getQuestionList().size()-2){
            nextButton.setText("Next");
            greyButton.setText("Next");
        }
        // This subtracts the same step that Next added.
        progressBar.setProgress(progressBar.getProgress() - progressPercentPerQuestion);
        // The superclass pops the back stack entry added by changeFragment, which shows the
        // previous question's fragment again.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removing the registration stops snapshot callbacks from reaching this activity once it
        // is destroyed.
        pollRegistration.remove();
        super.onDestroy();
    }

    @Override
    public void onYesNoClick(int tag, int clickAction) {
        alertDialog.dismiss();
        // Only YES finishes the activity; any other value just closes the dialog.
        if (clickAction == CustomCancelDialog.YES) {
            finish();
        }
    }
}
