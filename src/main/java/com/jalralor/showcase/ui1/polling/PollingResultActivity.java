/*
 * Results screen. It sets up a themed status bar and toolbar, then listens to the Firestore
 * collection at <show key>/Polling/Global. From each snapshot it builds a ViewPager with one
 * GraphResultsFragment page per question of a chart type. Every snapshot rebuilds the adapter from
 * scratch and moves back to the page the user was on, which a page-change listener records in
 * currentSelectedPage. The listener registration is kept so that onDestroy can stop the updates.
 */
package com.jalralor.showcase.ui1.polling;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PollingResultActivity extends AppCompatActivity {

    private PollingObject polling;

    private ViewPager viewPager;
    /**
     * Kept as a field so the user's page survives each adapter rebuild.
     */
    private int currentSelectedPage = 0;
    private ListenerRegistration pollRegistration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_polling_result);

        viewPager = findViewById(R.id.viewpager);

        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, Theme.getInstance(this).getThemeColorTop());
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(this));

        // The show key comes from KeyKeeper, so each show reads its own poll documents.
        CollectionReference globalRef = FirebaseFirestore.getInstance().collection(KeyKeeper.getInstance(this).getShowKey()).document("Polling").collection("Global");

        // Firestore calls this once with the current data and again after every change, on the
        // main thread, so it can touch the views directly.
        pollRegistration = globalRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                // A null snapshot, which comes with the error in e, or an empty collection leaves
                // the current pages unchanged.
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.getDocuments().size() > 0) {

                    // Each document builds a new adapter and replaces the old one, so with several
                    // documents the pager ends up showing the last one.
                    for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                        polling = document.toObject(PollingObject.class);

                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

                        // Question order sets page order. For example, the types [radio,
                        // input_text, star_rating, checkbox] give two pages: radio first, then
                        // checkbox.
                        for (PollingObject.PollQuestion selectedQuestion : polling.getQuestionList()) {
                            switch (selectedQuestion.getQuestionType()) {
                                case PollingObject.CHECKBOX_TYPE:
                                case PollingObject.PICKER_VIEW_TYPE:
                                case PollingObject.RADIO_TYPE: {
                                    adapter.addFragment(new GraphResultsFragment(selectedQuestion));
                                    break;
                                }
                                // Text input and star rating questions get no results page.
                                default:
                            }
                        }
                        viewPager.setAdapter(adapter);

                        // Goes back to the saved page after setAdapter resets the pager; if the
                        // new adapter has fewer pages, ViewPager clamps the index to the last one.
                        viewPager.setCurrentItem(currentSelectedPage);

                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                currentSelectedPage = position;
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the snapshot listener so Firestore stops calling back into this destroyed
        // activity.
        pollRegistration.remove();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the result pages in the order they were added, and FragmentStatePagerAdapter asks for
     * them by position.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Hands back the stored instance; FragmentStatePagerAdapter only asks when it needs a
            // fragment for a position it is not keeping.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public void addFragment(Fragment fragment) {
            mList.add(fragment);
        }
    }
}
