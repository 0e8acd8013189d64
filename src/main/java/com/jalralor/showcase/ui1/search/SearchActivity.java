/*
 * Provides one search screen for four kinds of records: sessions, speakers, exhibitors and
 * attendees. A caller builds the launch Intent with the nested builder. The builder stores the
 * record kind as an extra and, for sessions, speakers and exhibitors, writes the given list as
 * JSON to a file. onCreate reads the kind and wires the matching adapter and text listener. For
 * those three kinds, a background thread reads the file back into a prefix search index that each
 * keystroke filters in memory. Attendee search instead runs a database query on a new thread per
 * keystroke, coordinated with the UI thread through mostRecentThread and progressBarVisible.
 */
package com.jalralor.showcase.ui1.search;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorAdapter;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.utils.ActivityUtils;
import com.jalralor.showcase.utils.AnimationUtils;
import com.jalralor.showcase.utils.DiskStorageUtilsKt;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    /**
     * Intent extra key holding one of the builder's CLASS_TYPE_* strings; onCreate finishes the
     * activity at once when it is absent.
     */
    public static final String EXTRA_CLASS_TYPE = "EXTRA_CLASS_TYPE";
    /**
     * Intent extra key for the hint shown while the search box is empty; the builder presets it to
     * an empty string, so it is present whenever the builder made the Intent.
     */
    public static final String EXTRA_SEARCH_HINT = "EXTRA_SEARCH_HINT";

    private TextInputEditText searchText;
    private RecyclerView recyclerView;
    private TextView searchHint;
    private ProgressBar progressBar;
    /**
     * Holds the attendee search thread created for the latest non-empty keystroke; every such
     * keystroke overwrites it with a fresh thread.
     */
    private Thread attendeeSearchThread = null;
    /**
     * The only search thread allowed to publish results; a finished thread compares itself to
     * this, and clearing the text sets it to null.
     */
    private Thread mostRecentThread;
    /**
     * True while an attendee search is running; the 300 ms timer checks it, so the progress bar is
     * shown only for searches still running when the timer ends.
     */
    private boolean progressBarVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActivityUtils.setOrientation(this);
        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());
        setSupportActionBar(findViewById(R.id.toolbar));
        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, -1);

        searchText = findViewById(R.id.search_et);
        recyclerView = findViewById(R.id.search_rv);
        searchHint = findViewById(R.id.search_hint);
        progressBar = findViewById(R.id.attendee_search_progress_bar);


        // Results render as a vertical list with a divider between rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new  DividerItemDecoration(recyclerView.getContext(),
                                                                 DividerItemDecoration.VERTICAL));

        Intent intent = getIntent();
        if (!intent.hasExtra(EXTRA_CLASS_TYPE)) {
            // this search activity was called without
            // including an extra for the expected data
            finish();
            return;
        } else {

            // A null or unrecognised class type matches no case, so no adapter or text listener is
            // installed, yet the field below is still enabled.
            String classType = intent.getStringExtra(EXTRA_CLASS_TYPE);

            if (classType != null) {
                // Exactly one branch runs, and each one installs its own adapter, hint text and
                // TextWatcher on the shared search field.
                switch (classType) {
                    case SearchActivityBuilder.CLASS_TYPE_ATTENDEE:
                        createSearchUiForAttendees(intent);
                        break;
                    case SearchActivityBuilder.CLASS_TYPE_EXHIBITOR:
                        createSearchUiForExhibitors(intent);
                        break;
                    case SearchActivityBuilder.CLASS_TYPE_SPEAKER:
                        createSearchUiForSpeakers(intent);
                        break;
                    case SearchActivityBuilder.CLASS_TYPE_SESSION:
                        createSearchUiForSessions(intent);
                        break;
                    default:
                        break;
                }
            }

            // Runs after the listener is attached, so the first character typed already triggers a
            // search.
            searchText.setEnabled(true);
            searchText.setFocusableInTouchMode(true);
            searchText.setFocusable(true);
            searchText.requestFocus();

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow acts like the back button; the event still falls through to the
        // superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



    @SuppressWarnings("unchecked")
    private void createSearchUiForAttendees(Intent intent)
    {


        // Declared final so the anonymous watcher and the worker threads it starts can all reach
        // the same adapter.
        final v6AttendeeAdapter v6AttendeeAdapter = new v6AttendeeAdapter(this);
        v6AttendeeAdapter.setOnItemClickCallBack(new v6AttendeeAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(Attendee attendee) {
                attendee.openDetailActivity(SearchActivity.this);
            }
        });
        recyclerView.setAdapter(v6AttendeeAdapter);



        String searchHintText = intent.getStringExtra(EXTRA_SEARCH_HINT);
        searchHint.setText(searchHintText);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {


                // Used only to decide empty versus non-empty; for example, "  " trims to "" and
                // takes the clearing branch. The query itself receives the raw, untrimmed text.
                final String searchableText = s.toString().toLowerCase().trim();

                if (!TextUtils.isEmpty(searchableText)) {

                    // Each non-empty keystroke starts a new thread, and earlier ones are not
                    // stopped. They run to completion, and the check further down decides whether
                    // their results are shown.
                    attendeeSearchThread = new  Thread (new Runnable() {
                        @Override
                        public void run() {

                            // Set before the timer is scheduled, so a search that ends before the
                            // timer fires has already reset it to false.
                            progressBarVisible = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // One-shot 300 ms delay. If a search takes 100 ms, the flag is
                                    // reset to false at 100 ms, and onFinish at 300 ms leaves the
                                    // bar hidden.
                                    new CountDownTimer(300, 300){

                                        @Override
                                        public void onTick(long millisUntilFinished) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            if (progressBarVisible) {
                                                progressBar.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }.start();
                                }
                            });

                            // Reads the field rather than the current thread, so it names
                            // whichever thread the UI thread created last, and this thread may
                            // publish only if that is itself.
                            mostRecentThread = attendeeSearchThread;

                            List<Attendee> searchedAttendees = new ArrayList<>();
                            // A null result leaves filterKeys as the empty list, and an empty
                            // string also yields an empty list via selfCorrect.
                            String filterKeyString = subRoutineFindFilterKeys();
                            List<String> filterKeys = new ArrayList<>();
                            if (filterKeyString != null) {
                                filterKeys = selfCorrect(filterKeyString);
                            }

                            // Built from the filter keys and the raw typed text, not the
                            // lowercased, trimmed copy.
                            String searchAttendeesQuery = QueryLibrary.ShowDb.with(getApplicationContext()).searchAttendees(filterKeys, s.toString());

                            Cursor cursor = null;
                            try {
                                cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(searchAttendeesQuery, null);

                                if (cursor != null) {
                                    // An empty result set skips the loop, leaving
                                    // searchedAttendees empty, and that empty list is still
                                    // published.
                                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                                        do {

                                            String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
                                            String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
                                            String middleName = cursor.getString(cursor.getColumnIndex("middle_name"));
                                            String credentials = cursor.getString(cursor.getColumnIndex("credentials"));
                                            String title = cursor.getString(cursor.getColumnIndex("title"));
                                            String company = cursor.getString(cursor.getColumnIndex("company_name"));
                                            String keyId = cursor.getString(cursor.getColumnIndex("_id"));
                                            String parentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
                                            String orderNumber = cursor.getString(cursor.getColumnIndex("order_number"));
                                            // The image URL comes from the image web service keyed
                                            // by parent_key, not from a database column.
                                            String imageURL = ImageWebservices.getInstance(getApplicationContext()).getCrmImage(parentKey);

                                            Attendee attendee = new Attendee();
                                            attendee.setKeyId(keyId);
                                            attendee.setFirstName(firstName);
                                            attendee.setMiddleName(middleName);
                                            attendee.setLastName(lastName);
                                            attendee.setCredentials(credentials);
                                            attendee.setImageURL(imageURL);
                                            attendee.setJobTitle(title);
                                            attendee.setCompanyName(company);
                                            attendee.setParentKey(parentKey);
                                            // The order_number column becomes the attendee's badge
                                            // id.
                                            attendee.setBadgeId(orderNumber);

                                            searchedAttendees.add(attendee);

                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }

                            } catch (Exception exception) {
                                // Rows read before the failure stay in searchedAttendees and can
                                // still be published below.
                                exception.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // Drops stale results. Typing "a" then "ab" starts T1 and T2; if T2
                            // has set mostRecentThread before T1 ends, T1's list is discarded and
                            // only T2's reaches the adapter.
                            if (Thread.currentThread() ==  mostRecentThread) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        v6AttendeeAdapter.updateData(searchedAttendees);
                                        searchHint.setVisibility(View.GONE);

                                    }
                                });
                            }

                            // Runs whether or not this thread's results were published, so any
                            // finishing search hides the bar and clears the flag.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    progressBarVisible = false;
                                }
                            });

                        }
                    });

                    attendeeSearchThread.start();



                } else {
                    // Nulling this makes any thread already past its assignment fail the publish
                    // check, so an emptied box is not refilled by an older search.
                    mostRecentThread = null;
                    progressBar.setVisibility(View.GONE);
                    progressBarVisible = false;
                    // Hands the adapter null in place of a result list, then shows the hint again
                    // with a fade-in.
                    v6AttendeeAdapter.updateData(null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }


    /**
     * Returns section_text1 from the last row found for the home item with net code 39. It returns
     * "" when that home item or its key id is missing, and null when the query yields no rows or
     * fails before reading one.
     */
    private String subRoutineFindFilterKeys()
    {
        // a subroutine that gets the saved filter key(s)
        // for the attendee list.

        HomeItem homeItem = HomeItem.getHomeItemByNetCodeFromDb(getApplicationContext(), 39);
        // Without a home item key there is nothing to query, so the method falls through to return
        // "".
        if (homeItem != null && homeItem.getKeyId() != null) {
            String filter = null;
            String keyId = homeItem.getKeyId();

            // query for the filter keys of the attendee list using the key id of the home item
            String query = QueryLibrary.ShowDb.with(getApplicationContext()).findFilterKeysForAttendeeList(keyId);

            Cursor cursor = null;
            try {
                // Any exception is printed and swallowed, leaving filter at its last value,
                // possibly null.
                cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(query, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // Each row overwrites filter, so with several rows only the last one's
                        // section_text1 is returned.
                        do {

                            filter = cursor.getString(cursor.getColumnIndex("section_text1"));

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return filter;
        }

        return "";
    }


    /**
     * Turns a raw filter-key string into a list. For example, "'vip', \"staff\" , press" loses its
     * quotes and splits into [vip, staff, press]. Without a comma the string is kept whole and
     * untrimmed, so " vip " stays " vip ". The comma branch returns a fixed-size list backed by
     * the split array.
     */
    private List<String> selfCorrect(String filterKeys)
    {
        // strip-out single and double quotes
        // and then see if there are any commas.
        // if there are commas:
        // break them into a list.
        // trim whitespace around the strings.
        // and return the list.

        List<String> filterKeyArList = new ArrayList<>();
        // TextUtils.isEmpty also accepts null, so a null or empty input gives an empty, modifiable
        // list.
        if (TextUtils.isEmpty(filterKeys)) {
            return filterKeyArList;
        }

        String correctedSearchString = filterKeys.replace("'", "")
                                                 .replace("\"", "");


        if (correctedSearchString.contains(",")) {

            // The regex eats whitespace only around commas; leading or trailing spaces of the
            // whole string remain, so "  vip,staff" gives ["  vip", "staff"].
            filterKeyArList = Arrays.asList(correctedSearchString.split("\\s*,\\s*"));

        } else {
            filterKeyArList.add(correctedSearchString);
        }


        return filterKeyArList;
    }


    /**
     * Sets up exhibitor search against the list the builder saved to disk; filtering is
     * synchronous and needs no progress bar.
     */
    private void createSearchUiForExhibitors(Intent intent)
    {

        final v6ExhibitorAdapter v6ExhibitorAdapter = new v6ExhibitorAdapter(this);
        v6ExhibitorAdapter.setOnItemClickCallBack(new v6ExhibitorAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(Exhibitor exhibitor) {
                exhibitor.openDetailActivity(SearchActivity.this);
            }
        });
        recyclerView.setAdapter(v6ExhibitorAdapter);

        final ExhibitorSearchIndex exhibitorSearchIndex = new ExhibitorSearchIndex();
        String searchHintText = intent.getStringExtra(EXTRA_SEARCH_HINT);


        // Reads and parses the saved JSON file off the UI thread, then fills the index that
        // keystrokes query.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Exhibitor> exhibitors = SearchActivityBuilder.getSearchableExhibitors(SearchActivity.this);
                exhibitorSearchIndex.refreshSearchIndex(exhibitors);
            }
        }).start();

        searchHint.setText(searchHintText);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The prefix is lowercased and trimmed; for example, "  Acme " becomes "acme".
                String searchableText = s.toString().toLowerCase().trim();

                if (!TextUtils.isEmpty(searchableText)) {
                    // Runs on the UI thread for every keystroke, with no debounce or worker
                    // thread.
                    List<Exhibitor> filteredData = exhibitorSearchIndex.searchPrefix(searchableText);
                    v6ExhibitorAdapter.updateData(filteredData);
                    searchHint.setVisibility(View.GONE);
                } else {
                    v6ExhibitorAdapter.updateData(null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }


    /**
     * Same pattern as exhibitor search, using the speaker file, speaker index and speaker adapter.
     */
    private void createSearchUiForSpeakers(Intent intent)
    {

        final v6SpeakerAdapter v6SpeakerAdapter = new v6SpeakerAdapter(this);
        v6SpeakerAdapter.setOnItemClickCallBack(new v6SpeakerAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(Speaker speaker) {
                speaker.openDetailActivity(SearchActivity.this);
            }
        });
        recyclerView.setAdapter(v6SpeakerAdapter);

        final SpeakerSearchIndex speakerSearchIndex = new SpeakerSearchIndex();
        String searchHintText = intent.getStringExtra(EXTRA_SEARCH_HINT);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Speakers saved by setSearchableSpeakers are read back here and loaded into the
                // index.
                List<Speaker> speakers = SearchActivityBuilder.getSearchableSpeakers(SearchActivity.this);
                speakerSearchIndex.refreshSearchIndex(speakers);
            }
        }).start();

        searchHint.setText(searchHintText);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                String searchableText = s.toString().toLowerCase().trim();

                if (!TextUtils.isEmpty(searchableText)) {
                    List<Speaker> filteredData = speakerSearchIndex.searchPrefix(searchableText);
                    v6SpeakerAdapter.updateData(filteredData);
                    searchHint.setVisibility(View.GONE);
                } else {
                    v6SpeakerAdapter.updateData(null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }


    /**
     * Same pattern as exhibitor search, for sessions; the session adapter takes -1 at construction
     * and a second, null argument on each update.
     */
    private void createSearchUiForSessions(Intent intent)
    {

        final SessionAdapter sessionAdapter = new SessionAdapter(this, -1);
        sessionAdapter.setOnItemClickCallBack(new SessionAdapter.onItemClickCallBack() {
            @Override
            public void onItemClick(SessionObject session) {
                session.openDetailActivity(SearchActivity.this);
            }
        });
        recyclerView.setAdapter(sessionAdapter);

        final SessionSearchIndex sessionSearchIndex = new SessionSearchIndex();
        String searchHintText = intent.getStringExtra(EXTRA_SEARCH_HINT);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sessions saved by setSearchableSessions are read back here and loaded into the
                // index.
                List<SessionObject> sessions = SearchActivityBuilder.getSearchableSessions(SearchActivity.this);
                sessionSearchIndex.refreshSearchIndex(sessions);
            }
        }).start();

        searchHint.setText(searchHintText);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                String searchableText = s.toString().toLowerCase().trim();

                if (!TextUtils.isEmpty(searchableText)) {
                    List<SessionObject> filteredData = sessionSearchIndex.searchPrefix(searchableText);
                    // The second argument is always null here, both for results and when clearing.
                    sessionAdapter.updateData(filteredData, null);
                    searchHint.setVisibility(View.GONE);
                } else {
                    sessionAdapter.updateData(null, null);
                    searchHint.setVisibility(View.VISIBLE);
                    AnimationUtils.enterFadeIn(searchHint, SearchActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }


    /**
     * Fluent builder for the launch Intent. setActivity must be called first, because it creates
     * the Intent and the Gson the other setters use. Each setSearchable* call overwrites
     * EXTRA_CLASS_TYPE, so the last one decides which search UI onCreate builds.
     */
    public static class SearchActivityBuilder {

        /**
         * File names shared by the setters that write the JSON and the static readers the activity
         * calls, so both sides must use the same constant.
         */
        static final String SEARCHABLE_SESSION_FILE = "SEARCHABLE_SESSION_FILE.txt";
        static final String SEARCHABLE_SPEAKER_FILE = "SEARCHABLE_SPEAKER_FILE.txt";
        static final String SEARCHABLE_EXHIBITOR_FILE = "SEARCHABLE_EXHIBITOR_FILE.txt";
        static final String SEARCHABLE_ATTENDEE_FILE = "SEARCHABLE_ATTENDEE_FILE.txt";
        /**
         * Values stored under EXTRA_CLASS_TYPE; they must match the case labels in onCreate's
         * switch.
         */
        static final String CLASS_TYPE_SESSION = "CLASS_TYPE_SESSION";
        static final String CLASS_TYPE_SPEAKER = "CLASS_TYPE_SPEAKER";
        static final String CLASS_TYPE_EXHIBITOR = "CLASS_TYPE_EXHIBITOR";
        static final String CLASS_TYPE_ATTENDEE = "CLASS_TYPE_ATTENDEE";
        private Activity activity;
        private Intent intent;
        private Gson gson;

        public SearchActivityBuilder setActivity(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, SearchActivity.class);
            // Presets an empty hint so the extra exists even if setHint is never called.
            this.intent.putExtra(EXTRA_SEARCH_HINT, "");
            this.gson = new Gson();
            return this;
        }

        public SearchActivityBuilder setHint(String hint) {
            this.intent.putExtra(EXTRA_SEARCH_HINT, hint);
            return this;
        }

        /**
         * Serializes the list and writes it to disk, not into the Intent; the activity later reads
         * it via getSearchableSessions.
         */
        public SearchActivityBuilder setSearchableSessions(List<SessionObject> sessions) {
            this.intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_SESSION);
            String json = gson.toJson(sessions);
            DiskStorageUtilsKt.writeToFile(SEARCHABLE_SESSION_FILE, json, this.activity);
            return this;
        }

        /**
         * Serializes the list to the speaker file, later read back via getSearchableSpeakers.
         */
        public SearchActivityBuilder setSearchableSpeakers(List<Speaker> speakers) {
            this.intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_SPEAKER);
            String json = gson.toJson(speakers);
            DiskStorageUtilsKt.writeToFile(SEARCHABLE_SPEAKER_FILE, json, this.activity);
            return this;
        }

        /**
         * Serializes the list to the exhibitor file, later read back via getSearchableExhibitors.
         */
        public SearchActivityBuilder setSearchableExhibitors(List<Exhibitor> exhibitors) {
            this.intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_EXHIBITOR);
            String json = gson.toJson(exhibitors);
            DiskStorageUtilsKt.writeToFile(SEARCHABLE_EXHIBITOR_FILE, json, this.activity);
            return this;
        }

        public SearchActivityBuilder setSearchableAttendees() {
            // Stores only the kind, with no list; attendee results come from a database query on
            // each keystroke.
            this.intent.putExtra(EXTRA_CLASS_TYPE, CLASS_TYPE_ATTENDEE);
            return this;
        }

        public Intent create() {
            // Returns the builder's own Intent object, so setter calls made after create still
            // change it.
            return this.intent;
        }




        //methods for retrieving data from the json files




        static List<SessionObject> getSearchableSessions(Activity activity)
        {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds
            // SessionObject elements rather than plain maps.
            Type type = new TypeToken<List<SessionObject>>(){}.getType();
            String json = DiskStorageUtilsKt.readFromFile(SEARCHABLE_SESSION_FILE, activity.getApplicationContext());

            return gson.fromJson(json, type);
        }


        public static List<Speaker> getSearchableSpeakers(Activity activity)
        {
            Gson gson = new Gson();
            // Reads the speaker file written by setSearchableSpeakers and parses it as a list of
            // Speaker.
            Type type = new TypeToken<List<Speaker>>(){}.getType();
            String json = DiskStorageUtilsKt.readFromFile(SEARCHABLE_SPEAKER_FILE, activity.getApplicationContext());

            return gson.fromJson(json, type);
        }


        static List<Exhibitor> getSearchableExhibitors(Activity activity)
        {
            Gson gson = new Gson();
            // Reads the exhibitor file written by setSearchableExhibitors and parses it as a list
            // of Exhibitor.
            Type type = new TypeToken<List<Exhibitor>>(){}.getType();
            String json = DiskStorageUtilsKt.readFromFile(SEARCHABLE_EXHIBITOR_FILE, activity.getApplicationContext());

            return gson.fromJson(json, type);
        }

    }
}
