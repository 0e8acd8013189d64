/*
 * Builds the detail screen for the exhibitor that the hosting ExhibitorDetailActivity has
 * selected, and fills its cards and action buttons from that activity's data. The host must be
 * both a DetailActivity, for the toolbar, and an ExhibitorDetailActivity, for the exhibitor,
 * surveys, staff and sub-exhibitors, because both casts are unchecked. onCreateView only inflates
 * the layout and stores the card views. onViewCreated binds them and starts up to two background
 * threads. The first thread reads the local show database and the gaming service to decide the
 * state of the gaming points button. The second asks the web service for the user's networking
 * appointment with this exhibitor, then adds or removes the appointment button in the shared
 * button view.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.AppointmentButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.EmailButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MapButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.detailbuttongroup.buttons.WebsiteButton;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.setup.EmailFeatureSetup;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.customviews.CustomGamingPointsButton;
import com.jalralor.showcase.ui1.customviews.ExhibitorInfoCustomView;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.MarketPlaceFeature;
import com.jalralor.showcase.ui1.exhibitor.v6BoothStaffAdapter;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorAdapter;
import com.jalralor.showcase.ui1.gaming.IndividualAchievementsRoutine;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.utils.FeaturePermission;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorDetailFragment extends BottomNavLinkedFragment implements SessionAdapter.onItemClickCallBack {

    /**
     * Hosting activity, captured in onAttach or, failing that, in onCreate; every later step and
     * every background thread reads it without a null check.
     */
    private Activity activity;
    public static final String ARG_IS_TABLET = "ARG_IS_TABLET";
    private boolean isTablet = false;
    private CustomDetailCardRecyclerView surveyCustomView, appointmentsCustomView, boothStaffCustomView;
    private ExhibitorInfoCustomView exhibitorInfoCustomView;
    private CustomDetailCardSimpleText customDetailCardSimpleText;
    private CustomDetailButtonView customDetailButtonView;
    private CustomGamingPointsButton customGamingPointsButton;
    private CustomDetailCardRecyclerView subExhibitorsCustomView;
    /**
     * Buttons collected in onViewCreated and handed to customDetailButtonView; the appointment
     * thread later edits the list returned by that view's getButtons, not this field.
     */
    private List<CustomButton> buttonList = new ArrayList<>();

    /**
     * Created in onViewCreated and used there to load this exhibitor's appointment bookings.
     */
    private AppointmentFeature appointmentFeature;

    /**
     * Keeps the context only when it is an Activity, so a plain Context leaves activity null until
     * onCreate fills it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Falls back to getActivity() when onAttach did not receive an Activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(activity==null){
            activity = getActivity();
        }
    }

    /**
     * Inflates the layout, installs its toolbar as the host's action bar with an empty title, and
     * caches every card view that onViewCreated binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_exhibitor_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((DetailActivity) activity).setSupportActionBar(toolbar);
        // requireNonNull throws here if setSupportActionBar did not leave an action bar, so the
        // later toolbar helper never receives null from this path.
        Objects.requireNonNull(((DetailActivity) activity).getSupportActionBar()).setTitle("");
        ToolBarUtilsKt.setToolBarForDetail(((DetailActivity) activity).getSupportActionBar(), activity, -1);
        exhibitorInfoCustomView = view.findViewById(R.id.cv_exhibitor_info);
        customDetailCardSimpleText = view.findViewById(R.id.cv_basic);
        surveyCustomView = view.findViewById(R.id.cv_survey);
        appointmentsCustomView = view.findViewById(R.id.cv_appointments);
        boothStaffCustomView = view.findViewById(R.id.cv_booth_staffs);
        subExhibitorsCustomView = view.findViewById(R.id.cv_sub_exhibitors);
        customDetailButtonView = view.findViewById(R.id.cv_buttons);
        customGamingPointsButton = view.findViewById(R.id.custom_button_gaming);
        // Raises the app bar above its siblings so the scrolling cards cannot be drawn over it.
        view.findViewById(R.id.exhibitor_detail_app_bar).bringToFront();
        return view;
    }

    /**
     * Binds the exhibitor to every card, builds the button row, and starts the background work.
     * The gaming thread runs only for an eligible attendee; the appointment thread always starts
     * but does nothing without a stored master key.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ExhibitorDetailActivity exhibitorDetailActivity = ((ExhibitorDetailActivity) activity);
        final KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);
        FeaturePermission featurePermission = new FeaturePermission(activity.getApplicationContext());
        // Gaming eligibility needs all of the following: a logged-in user with a non-empty badge
        // id, a home item stored under net code 70, reachable internet, and a non-empty primary
        // key from the registered-attendee check. Any failing condition leaves the button in its
        // layout default.
        boolean isGamingAttendee = false;
        if (keyKeeper.isUserLoggedIn() && keyKeeper.getUserBadgeID()!=null && !keyKeeper.getUserBadgeID().equals("")){
            if(HomeItem.getHomeItemByNetCodeFromDb(activity, 70)!=null){
                if(InternetHelper.isInternetAccessible(activity.getApplicationContext())){
                    String primaryKey = featurePermission.isRegisteredAttendee(keyKeeper.getUserKey());
                    isGamingAttendee = !TextUtils.isEmpty(primaryKey);
                }
            }
        }
        if(isGamingAttendee){

            // Sets up the gaming points button for this exhibitor if a gaming entry exists
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The query's two placeholders bind in order: the exhibitor key fills
                    // custom_link1 and the show key fills show_id.
                    String query = gamingPointsQuery();
                    String[] queryArgs = new String[]{
                            String.valueOf(exhibitorDetailActivity.getSelectedExhibitor().getKeyId()),
                            String.valueOf(keyKeeper.getShowKey())};
                    Cursor finalCursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, queryArgs);
                    if(finalCursor!=null){
                        if(finalCursor.getCount()>0){
                            // Only the first matching gaming row is used, even if several rows
                            // match. With no row the button is left untouched.
                            if(finalCursor.moveToFirst()){
                                String id = finalCursor.getString(finalCursor.getColumnIndex("key_id"));
                                String type = finalCursor.getString(finalCursor.getColumnIndex("type"));
                                finalCursor.getString(finalCursor.getColumnIndex("title"));
                                finalCursor.getString(finalCursor.getColumnIndex("custom_link1"));
                                String qty = finalCursor.getString(finalCursor.getColumnIndex("qty"));
                                String subType = finalCursor.getString(finalCursor.getColumnIndex("sub_type"));

                                // The gaming window comes from the first row of the gaming-time
                                // query, with custom_date1 as its start and custom_date2 as its
                                // end.
                                String gamingTimeQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getGamingTimeQuery();
                                Cursor gamingTimeCursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(gamingTimeQuery, null);
                                String startDate = "";
                                String endDate = "";
                                if(gamingTimeCursor!=null) {
                                    if (gamingTimeCursor.getCount() > 0) {
                                        if (gamingTimeCursor.moveToFirst()) {
                                            startDate = gamingTimeCursor.getString(gamingTimeCursor.getColumnIndex("custom_date1"));
                                            endDate = gamingTimeCursor.getString(gamingTimeCursor.getColumnIndex("custom_date2"));
                                        }
                                    }
                                    gamingTimeCursor.close();
                                }

                                // A token lookup failure leaves an empty token, and the collected
                                // check below still runs with it.
                                String token = "";
                                try {
                                    SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(activity);
                                    token = securityTokenRoutine.findToken();
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                    token = "";
                                }

                                String parentKey = exhibitorDetailActivity.getSelectedExhibitor().getKeyId();

                                // Asks the gaming routine whether this user already holds points
                                // for this exhibitor and gaming entry; the answer decides the
                                // button state below.
                                boolean alreadyCollected = IndividualAchievementsRoutine.checkExhibitorDetailGamingPoints(activity, token, parentKey, id, type, subType);

                                // Window check against the current time. For example, with start
                                // 1000 and end 2000, a time of 999 is not started, 1500 is open,
                                // and 2000 is already expired because the end bound is inclusive.
                                long ts = System.currentTimeMillis();
                                boolean notStarted = false;
                                boolean expired = false;
                                if(startDate !=null && endDate !=null){
                                    long startTime = Formatter.convertStringToDate(startDate).getTime();
                                    long endTime = Formatter.convertStringToDate(endDate).getTime();
                                    notStarted = ts < startTime;
                                    expired = ts >= endTime;
                                }else {
                                    notStarted = true;
                                }
                                final String finalId = id;
                                final String finalType = type;
                                final String finalQty = qty;
                                final String finalSubType = subType;
                                // Picks the state in order: not started hides the button, already
                                // collected shows state 0, expired shows state 2, and otherwise
                                // state 1 with a click handler. A collected entry therefore shows
                                // 0 even after the window has closed.
                                if(notStarted){
                                    customGamingPointsButton.setVisibility(View.GONE);
                                }else {
                                    if(alreadyCollected){
                                        customGamingPointsButton.setContent(activity, 0);
                                    }else {
                                        if(expired){
                                            customGamingPointsButton.setContent(activity, 2);
                                        }else {
                                            customGamingPointsButton.setContent(activity, 1);
                                            // The click handler is attached only in state 1, so
                                            // the button can post points only while the window is
                                            // open and nothing has been collected yet.
                                            customGamingPointsButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    customGamingPointsButton.bounceTextView();
                                                    // The token lookup and the post are network calls,
                                                    // so they run on a new thread for each tap.
                                                    Thread thread = new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Here a failed token lookup leaves the token null
                                                            // rather than empty, and the post below is still
                                                            // attempted with it.
                                                            String token = null;
                                                            try {
                                                                SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(activity);
                                                                token = securityTokenRoutine.findToken();
                                                            } catch (IOException | JSONException e) {
                                                                e.printStackTrace();
                                                                token = null;
                                                            }
                                                            // linkKey is never set, so it is always posted as an
                                                            // empty string.
                                                            String uKey = "";
                                                            String sKey = "";
                                                            String cKey = "";
                                                            String linkKey = "";
                                                            String parentKey = exhibitorDetailActivity.getSelectedExhibitor().getKeyId();
                                                            String source = "mobile";
                                                            String type = finalType;
                                                            String subType = finalSubType;
                                                            String points = finalQty;
                                                            String gamingId = finalId;
                                                            // The claim time is sent as epoch milliseconds in
                                                            // string form.
                                                            String startDateTime = String.valueOf(System.currentTimeMillis());
                                                            uKey = keyKeeper.getUserKey();
                                                            cKey = keyKeeper.getClientKey();
                                                            sKey = keyKeeper.getShowKey();

                                                            // The payload nests every field under a single
                                                            // "query" key, for example
                                                            // {"query":{"client_id":...,"points":...}}.
                                                            JSONObject returnObject = new JSONObject();
                                                            JSONObject query = new JSONObject();
                                                            try {
                                                                query.put("client_id",cKey);
                                                                query.put("show_id",sKey);
                                                                query.put("user_id",uKey);
                                                                query.put("link_key",linkKey);
                                                                query.put("parent_key",parentKey);
                                                                query.put("source",source);
                                                                query.put("type",type);
                                                                query.put("sub_type",subType);

                                                                query.put("points",points);
                                                                query.put("gaming_id",gamingId);
                                                                query.put("start_date_time",startDateTime);
                                                                returnObject.put("query", query);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                            boolean succeed = IndividualAchievementsRoutine.postExhibitorDetailPoints(activity, token, returnObject.toString());
                                                            // A successful post switches the button to state 0,
                                                            // the same state shown when points were already
                                                            // collected.
                                                            if(succeed){
                                                                customGamingPointsButton.setContent(activity, 0);
                                                            }
                                                        }
                                                    });
                                                    thread.start();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                        // The outer cursor is closed only after the inner gaming-time cursor has
                        // been read and closed.
                        finalCursor.close();
                    }
                }
            });
            thread.start();
        }
        // Binds the exhibitor header with its image URL and a marketplace helper built on the
        // application context.
        exhibitorInfoCustomView.bind(exhibitorDetailActivity.getSelectedExhibitor(), exhibitorDetailActivity.getExhibitorImageUrl(), new MarketPlaceFeature(activity.getApplicationContext()));
        customDetailCardSimpleText.setContent("About", exhibitorDetailActivity.getSelectedExhibitor().getDescription(), true);
        surveyCustomView.loadAsSurvey("Detail", exhibitorDetailActivity.getSurveys());
        // Booth staff show unless the exhibitor display setup hides them; tapping a staff row
        // opens that person's detail screen.
        if (!exhibitorDetailActivity.getExhibitorDisplaySetup().isHideBoothStaff()) {
            boothStaffCustomView.loadAsBoothStaffs(activity, "Booth Staff", exhibitorDetailActivity.getAllBoothStaffs(),
                    new v6BoothStaffAdapter.onItemClickCallBack() {
                        @Override
                        public void onItemClick(BoothStaff boothStaff) {
                            boothStaff.openDetailActivity(activity);
                        }
                    });
        } else {
            boothStaffCustomView.setVisibility(View.GONE);
        }
        // Sub-exhibitors are opt-in, the reverse of booth staff; they load from the database and
        // each row opens its own detail screen.
        if (exhibitorDetailActivity.getExhibitorDisplaySetup().isDisplaySubExhibitors()) {
            subExhibitorsCustomView.loadAsExhibitors(activity, "Sub Exhibitors", exhibitorDetailActivity.getSubExhibitorsFromDb(), new v6ExhibitorAdapter.onItemClickCallBack() {
                @Override
                public void onItemClick(Exhibitor exhibitor) {
                    exhibitor.openDetailActivity(activity);
                }
            });
        } else {
            subExhibitorsCustomView.setVisibility(View.GONE);
        }
        // Every button is built up front, but the checks below add only some of them. The
        // appointment button is never added here; only the appointment thread can add it.
        BookmarkButton bookmarkButton = new BookmarkButton(activity, 2, exhibitorDetailActivity.getSelectedExhibitor().getKeyId());
        NoteButton noteButton = new NoteButton(activity, 2, exhibitorDetailActivity.getSelectedExhibitor().getKeyId());
        final WebsiteButton websiteButton = new WebsiteButton(activity, exhibitorDetailActivity.getSelectedExhibitor());
        MapButton mapButton = new MapButton(exhibitorDetailActivity.selectedExhibitor,activity);
        EmailButton emailButton = new EmailButton(activity, exhibitorDetailActivity.getSelectedExhibitor(), exhibitorDetailActivity.getSelectedExhibitor().getContact().getFirstName(), exhibitorDetailActivity.getSelectedExhibitor().getContact().getLastName());
        AppointmentButton appointmentButton = new AppointmentButton(activity, exhibitorDetailActivity.getSelectedExhibitor());

        MessageButton messageButton = new MessageButton(activity, exhibitorDetailActivity.getSelectedExhibitor());

        // Bookmark and note come first and are always present. Website, email, map and message
        // follow in that order when their checks pass.
        buttonList.add(bookmarkButton);
        buttonList.add(noteButton);
        if (websiteButton.hasWebsite()) {
            buttonList.add(websiteButton);
        }
        EmailFeatureSetup emailFeatureSetup = new EmailFeatureSetup(activity.getApplicationContext(), exhibitorDetailActivity.getSelectedExhibitor());
        // Email needs three things: the email feature enabled for this exhibitor, a contact, and a
        // non-empty contact email.
        if (emailFeatureSetup.hasEmailFunction()) {
            if (exhibitorDetailActivity.getSelectedExhibitor().getContact() != null) {
                if (!TextUtils.isEmpty(exhibitorDetailActivity.getSelectedExhibitor().getContact().getEmail())) {
                    buttonList.add(emailButton);
                }
            }
        }
        if(mapButton.isEnable()){
            buttonList.add(mapButton);
        }
        // Messaging needs a logged-in user with the contracted flag set who also passes the same
        // registered-attendee check used for gaming.
        if(keyKeeper.isUserLoggedIn()){
            if(keyKeeper.isVemContracted()){
                String primaryKey = featurePermission.isRegisteredAttendee(keyKeeper.getUserKey());
                boolean isRegisteredAttendee = !TextUtils.isEmpty(primaryKey);
                if (isRegisteredAttendee){
                    buttonList.add(messageButton);
                }
            }
        }
        // The button view takes the list here. The appointment thread later changes the list that
        // getButtons returns and asks the view to redraw it.
        customDetailButtonView.setButtons(buttonList);
        appointmentFeature = new AppointmentFeature(activity);
        // Bookings for this exhibitor are loaded and shown on the appointments card; both
        // callbacks in the adapter are left empty.
        List<AppointmentBooking> appointmentBookingList = appointmentFeature.getAppointmentBookingForThisExhibitor(exhibitorDetailActivity.getSelectedExhibitor());
        appointmentsCustomView.loadAsAppointmentBooking(activity, "Appointments", appointmentBookingList, exhibitorDetailActivity.getSelectedExhibitor(), new v6AppointmentAdapter.onItemClickCallBack() {
            @Override
            public void onInfoClick(AppointmentFeature.MyAppointmentData object) {
            }

            @Override
            public void onItemClick(AppointmentFeature.MyAppointmentData object) {
            }
        });

        KeyKeeper keyKeeper2 = KeyKeeper.getInstance(activity.getApplicationContext());
        // The master key is read once on this thread; when it is empty the background thread below
        // skips all of its work.
        final String userMasterKey = keyKeeper2.getMasterKeyFromDb();
        // Looks up the networking appointment state and refreshes the appointment button
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The web service call and its reply are both handled off the main thread, and
                    // any exception is printed and ignored.
                    if (!TextUtils.isEmpty(userMasterKey)) {
                        String q = TextWebservices.getInstance(activity.getApplicationContext()).getNetworkingAppointment(userMasterKey, exhibitorDetailActivity.selectedExhibitor.getKeyId());
                        Server server = new Server();
                        String planner_key = server.run(q);

                        // Maps the server reply to a status. "new" gives 30 and "no" gives -1,
                        // both with a null planner key. Any other reply gives 20 and is kept as
                        // the planner key. For example, a reply of "NO" also gives -1 because the
                        // match ignores case.
                        if (planner_key.equalsIgnoreCase("new")) {
                            appointmentButton.setStatus(30);
                            planner_key = null;
                        } else if (planner_key.equalsIgnoreCase("no")) {
                            planner_key = null;
                            appointmentButton.setStatus(-1);
                        } else {
                            appointmentButton.setStatus(20);
                        }
                        appointmentButton.setMasterKey(userMasterKey);
                        appointmentButton.setPlannerKey(planner_key);
                        // Changes to the button list are made on the UI thread, then the view is
                        // notified.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Finds an existing AppointmentButton so that no more than one
                                // stays in the view. If several are present, only the last one
                                // found is removed.
                                CustomButton removeButton = null;
                                for (CustomButton button : customDetailButtonView.getButtons()) {
                                    if (button instanceof AppointmentButton) {
                                        removeButton = button;
                                    }
                                }
                                if (removeButton != null) {
                                    customDetailButtonView.getButtons().remove(removeButton);
                                }
                                // The button is added back only for status 30 or 20. With status
                                // -1 the button is left out of the row.
                                if (appointmentButton.getStatus() == 30 || appointmentButton.getStatus() == 20)
                                    customDetailButtonView.getButtons().add(appointmentButton);
                                customDetailButtonView.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // Parameters: exhibitor key id, show key
    private String gamingPointsQuery() {
        // Returns only active rows of gaming type 103 for the current show; the exhibitor key is
        // matched through custom_link1.
        return "select * from SHOW_DB.sup_mast " +
                "where sup_mast.type = 103" +
                " and sup_mast.custom_link1 = ?" +
                " and sup_mast.active = 1" +
                " and sup_mast.show_id = ?";
    }

    /**
     * Callback for session rows shown through a SessionAdapter: it opens the tapped session's
     * detail screen from the hosting activity.
     */
    @Override
    public void onItemClick(SessionObject object) {
        object.openDetailActivity(activity);
    }
}
