/*
 * Decodes a person from the launching intent and hosts the matching detail fragment, which reads
 * the person back through getSelectedIndividual. IS_SPEAKER chooses both the Gson target class
 * (Speaker or IndividualObject) and the fragment (SpeakerDetailFragment or
 * IndividualDetailFragment). The caller must therefore set IS_SPEAKER to match how it serialized
 * the object.
 */
package com.jalralor.showcase.ui1.individual;

import android.os.Bundle;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.IndividualObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.ui1.individual.speaker.detail.SpeakerDetailFragment;

/**
 * Detail of a person (attendee, booth staff or speaker) passed as Gson JSON in INDIVIDUAL_JSON.
 */
public class IndividualDetailActivity extends DetailActivity {
    public static final String INDIVIDUAL_JSON = "INDIVIDUAL_JSON";
    public static final String IS_SPEAKER = "IS_SPEAKER";
    private IndividualObject selectedIndividual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isSpeaker = getIntent().getBooleanExtra(IS_SPEAKER, false);
        String json = getIntent().getStringExtra(INDIVIDUAL_JSON);
        // Runs on every creation, including after rotation, so a restored fragment finds
        // selectedIndividual set before its onCreateView. A missing extra gives null JSON, which
        // Gson turns into a null object.
        selectedIndividual = new Gson().fromJson(json, isSpeaker ? Speaker.class : IndividualObject.class);
        // Only on first creation. After a restore the fragment manager re-adds the old fragment
        // itself, and adding another would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    isSpeaker ? new SpeakerDetailFragment() : new IndividualDetailFragment()).commit();
        }
    }

    public IndividualObject getSelectedIndividual() {
        return selectedIndividual;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow just closes this screen and returns to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
