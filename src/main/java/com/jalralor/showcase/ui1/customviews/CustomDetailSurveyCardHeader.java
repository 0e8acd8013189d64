/*
 * Inflates a survey card that also holds a pill area. loadAsSurvey sets the title, either fills a
 * linear survey list or hides the whole card when there are no surveys, and then hands any pills
 * to the CustomPillView in session detail mode. The progress bar, error text and cached adapter
 * are looked up or declared but never used by this class.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.ui1.detail.adapters.SurveyAdapter;
import com.jalralor.showcase.ui1.session.SessionPillFeature;

import java.util.List;

public class CustomDetailSurveyCardHeader extends LinearLayout {
    private CustomDetailCardHeader customDetailCardHeader;
    private RecyclerView recyclerView;
    private Context context;
    private ProgressBar progressBar;
    private TextView errorMessageTextView;
    /**
     * No method here changes this flag, so an empty survey list always hides the card.
     */
    private boolean hideIfEmpty = true;
    private RecyclerView.Adapter cachedAdapter = null;
    private CustomPillView sessionPillView;

    public CustomDetailSurveyCardHeader(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDetailSurveyCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomDetailSurveyCardHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v6_custom_survey_question_w_pill, this, true);
        customDetailCardHeader = findViewById(R.id.cv_c_header);
        recyclerView = findViewById(R.id.rv_cv_c_recycler_view);
        progressBar = findViewById(R.id.pb_cv_c_progress_bar);
        errorMessageTextView = findViewById(R.id.tv_cv_c_error);
        sessionPillView = findViewById(R.id.cv_pills);
    }


    /**
     * Both lists must be non-null, since size() is called on each.
     */
    public void loadAsSurvey(Activity activity, String title, List<Survey> surveys, List<SessionPillFeature.Pill> pills) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (surveys.size() == 0) {
            if (hideIfEmpty){
                setVisibility(GONE);
            }
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            SurveyAdapter surveyAdapter = new SurveyAdapter();
            recyclerView.setAdapter(surveyAdapter);
            surveyAdapter.updateData(surveys);
        }

        // The pill view is only made visible when there is at least one pill. setChips appends
        // chips, so calling this method twice adds a second set of pills below the first. When the
        // card itself is GONE because there are no surveys, the pills are added but not seen.
        if (pills.size()>0){
            sessionPillView.setChips(activity,pills,CustomPillView.SESSION_DETAIL);
            sessionPillView.setVisibility(VISIBLE);
        }
    }

}
