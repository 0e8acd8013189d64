/*
 * Final page of the poll. It shows a results button only when the poll's seeResults flag is set,
 * tints that button with the theme's top colour and opens PollingResultActivity when it is tapped.
 * The only part of the PollingObject given to the constructor that it reads is seeResults.
 */
package com.jalralor.showcase.ui1.polling;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.Theme;
import com.google.android.material.button.MaterialButton;

import java.util.Objects;

public class PollingQuestionsEndFragment extends BottomNavLinkedFragment {

    private MaterialButton showResultsButton;

    private PollingObject polling;

    public PollingQuestionsEndFragment(PollingObject pollingObject){
        this.polling = pollingObject;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_polling_questions_end, container, false);

        showResultsButton = v.findViewById(R.id.polling_questions_end_button);

        // When seeResults is false the visibility from the layout is left as it is.
        if (polling.isSeeResults()){
            showResultsButton.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Drawable buttonDrawable = showResultsButton.getBackground();
        // Wrapping and then mutating gives this button its own drawable state, so the tint does
        // not carry over to other views that share the same background.
        buttonDrawable = DrawableCompat.wrap(buttonDrawable);
        buttonDrawable.mutate();
        // The colour comes from the app-wide Theme instance; requireNonNull throws if the fragment
        // is detached.
        DrawableCompat.setTint(buttonDrawable, Theme.getInstance(Objects.requireNonNull(getActivity()).getApplicationContext()).getThemeColorTop());
        buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth(), buttonDrawable.getIntrinsicHeight());

        showResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the results screen with no extras, because it loads its own data from
                // Firestore.
                Intent intent = new Intent(getActivity(), PollingResultActivity.class);
                Objects.requireNonNull(getActivity()).startActivity(intent);
            }
        });
    }
}
