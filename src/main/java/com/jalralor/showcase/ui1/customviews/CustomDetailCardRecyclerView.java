/*
 * Inflates a card made of a header, a RecyclerView, a progress bar and an error text, then fills
 * it through one of several loadAs methods. Each loader sets the header title first. Most loaders
 * then either hide the card when the list is empty or install a layout manager, an optional
 * divider and a freshly built adapter, and push the list into it. Some loaders also store their
 * adapter in cachedAdapter, which reloadBookmarks later uses to refresh bookmark state. Loaders
 * only ever set the card to GONE and never back to VISIBLE, and setHideIfEmpty must be called
 * before a loader for it to take effect.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.obj.Product;
import com.jalralor.showcase.obj.Schedule;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.ui1.detail.adapters.DocumentAdapter;
import com.jalralor.showcase.ui1.detail.adapters.SessionScheduleAdapter;
import com.jalralor.showcase.ui1.detail.adapters.SurveyAdapter;
import com.jalralor.showcase.ui1.exhibitor.detail.v6AppointmentAdapter;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.exhibitor.v6BoothStaffAdapter;
import com.jalralor.showcase.ui1.exhibitor.v6ExhibitorAdapter;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.mobiledashboard.v6Top5ProductsAdapter;
import com.jalralor.showcase.ui1.planner.AppointmentBooking;
import com.jalralor.showcase.ui1.planner.mynote.MyNote;
import com.jalralor.showcase.ui1.planner.mynote.MyNotesAdapter;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.ui1.sponsor.NewSponsorDataBroker;
import com.jalralor.showcase.ui1.sponsor.v6SponsorListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomDetailCardRecyclerView extends LinearLayout {
    private CustomDetailCardHeader customDetailCardHeader;
    private RecyclerView recyclerView;
    private Context context;
    private ProgressBar progressBar;
    private TextView errorMessageTextView;
    /**
     * Read at call time by the session, product, speaker, schedule, survey, doc, exhibitor and
     * booth staff loaders; the appointment, notes and sponsor loaders ignore it.
     */
    private boolean hideIfEmpty = true;
    /**
     * Last adapter stored by the session, speaker, exhibitor, booth staff, appointment or notes
     * loader. The product, schedule, survey, doc and sponsor loaders leave it unchanged, so it can
     * still point at an adapter from an earlier call. It is null until one of the storing loaders
     * runs.
     */
    private RecyclerView.Adapter cachedAdapter = null;

    public CustomDetailCardRecyclerView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDetailCardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomDetailCardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    /**
     * All three constructors end here. Inflating with attachToRoot true makes the layout's views
     * children of this LinearLayout, which is why the findViewById lookups that follow can find
     * them. The four view fields stay null only if the layout lacks those ids.
     */
    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v6_custom_detail_card, this, true);
        customDetailCardHeader = findViewById(R.id.cv_c_header);
        recyclerView = findViewById(R.id.rv_cv_c_recycler_view);
        progressBar = findViewById(R.id.pb_cv_c_progress_bar);
        errorMessageTextView = findViewById(R.id.tv_cv_c_error);
    }

    public TextView getErrorMessageTextView() {
        return errorMessageTextView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Only changes what later loadAs calls do; a card already hidden stays hidden.
     */
    public void setHideIfEmpty(boolean hideIfEmpty) {
        this.hideIfEmpty = hideIfEmpty;
    }

    public CustomDetailCardHeader getCustomDetailCardHeader() {
        return customDetailCardHeader;
    }

    /**
     * The list must be non-null, since size() is called on it directly. With an empty list the
     * title is still set, but no layout manager or adapter is installed.
     */
    public void loadAsSessions(Activity activity, String title, List<SessionObject> sessions, SessionAdapter.onItemClickCallBack onItemClickCallBack) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (sessions.size() == 0) {
            //no sessions found.
            if (hideIfEmpty) {
                // Nothing in this class sets the card back to VISIBLE, so a later non-empty load
                // on the same view leaves it hidden.
                setVisibility(GONE);
            }
        } else {
            //load sessions
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The divider is added only when there are at least two rows, so a single session
            // shows no line under it.
            if (sessions.size() > 1) {
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
            }
            SessionAdapter adapter = new SessionAdapter(activity, HomeItem.SESSION);
            adapter.setOnItemClickCallBack(onItemClickCallBack);
            // The adapter is cached before data is pushed, so reloadBookmarks can reach this
            // session list. updateData runs after setAdapter, so the RecyclerView is already
            // attached to the adapter when the rows arrive.
            cachedAdapter = adapter;
            recyclerView.setAdapter(adapter);
            adapter.updateData(sessions, "");
        }
    }

    public void loadAsProducts(Activity activity, String title, List<Product> products, v6Top5ProductsAdapter.onItemClickCallBack onItemClickCallBack) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (products.size() == 0) {
            //no products found.
            if (hideIfEmpty) {
                setVisibility(GONE);
            }
        } else {
            //load products
            recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
            v6Top5ProductsAdapter adapter = new v6Top5ProductsAdapter(activity);
            adapter.setOnItemClickCallBack(onItemClickCallBack);
            recyclerView.setAdapter(adapter);
            adapter.updateData(products);
        }

    }

    public void loadAsSpeakers(Activity activity, String title, List<Speaker> speakers, v6SpeakerAdapter.onItemClickCallBack onItemClickCallBack) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (speakers.size() == 0) {
            //no speakers found.
            if (hideIfEmpty) {
                setVisibility(GONE);
            }
        } else {
            //load speakers
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            if (speakers.size() > 1) {
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
            }
            // Same flow as the session loader. Here the adapter is cached before the click
            // callback is set, which does not matter because nothing reads the cache in between.
            v6SpeakerAdapter adapter = new v6SpeakerAdapter(activity);
            cachedAdapter = adapter;
            adapter.setOnItemClickCallBack(onItemClickCallBack);
            recyclerView.setAdapter(adapter);
            adapter.updateData(speakers);
        }
    }

    /**
     * Takes no Activity. The display config goes straight to the adapter, which decides how each
     * schedule row is shown.
     */
    public void loadAsSchedule(String title, List<Schedule> schedules, SessionDisplayConfig displayConfig) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (schedules.size() == 0) {
            if (hideIfEmpty){
                setVisibility(GONE);
            }
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            if (schedules.size() > 1) {
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
            }
            SessionScheduleAdapter sessionScheduleAdapter = new SessionScheduleAdapter(displayConfig);
            recyclerView.setAdapter(sessionScheduleAdapter);
            sessionScheduleAdapter.updateData(schedules);
        }
    }

    public void loadAsSurvey(String title, List<Survey> surveys) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (surveys.size() == 0) {
            if (hideIfEmpty){
                setVisibility(GONE);
            }
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Surveys get no divider, and the adapter is not cached.
            SurveyAdapter surveyAdapter = new SurveyAdapter();
            recyclerView.setAdapter(surveyAdapter);
            surveyAdapter.updateData(surveys);
        }
    }

    public void loadAsDocs(Activity activity,String title,List<Doc> docs) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (docs.size() == 0) {
            if (hideIfEmpty){
                setVisibility(GONE);
            }
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // As with the other list loaders, the divider is only added for two or more documents.
            if (docs.size() > 1 )
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
            DocumentAdapter documentAdapter = new DocumentAdapter(activity);
            recyclerView.setAdapter(documentAdapter);
            documentAdapter.updateData(docs);
        }
    }

    public void loadAsExhibitors(Activity activity, String title, List<Exhibitor> exhibitors, v6ExhibitorAdapter.onItemClickCallBack onItemClickCallBack) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (exhibitors.size() == 0) {
            if (hideIfEmpty){
                setVisibility(GONE);
            }
        }else{
            // Exhibitor rows have no divider. The adapter is cached so bookmark state can be
            // refreshed later.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            v6ExhibitorAdapter exhibitorAdapter = new v6ExhibitorAdapter(activity);
            cachedAdapter = exhibitorAdapter;
            exhibitorAdapter.setOnItemClickCallBack(onItemClickCallBack);
            recyclerView.setAdapter(exhibitorAdapter);
            exhibitorAdapter.updateData(exhibitors);
        }
    }

    public void loadAsBoothStaffs(Activity activity, String title, List<BoothStaff> boothStaffs, v6BoothStaffAdapter.onItemClickCallBack onItemClickCallBack) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (boothStaffs.size() == 0) {
            if (hideIfEmpty){
                setVisibility(GONE);
            }
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The local variable shadows the class name v6BoothStaffAdapter, so inside this block
            // that name refers to the instance, not the type.
            v6BoothStaffAdapter v6BoothStaffAdapter = new v6BoothStaffAdapter(activity);
            cachedAdapter = v6BoothStaffAdapter;
            v6BoothStaffAdapter.setOnItemClickCallBack(onItemClickCallBack);
            recyclerView.setAdapter(v6BoothStaffAdapter);
            v6BoothStaffAdapter.updateData(boothStaffs);
        }
    }


    public void loadAsAppointmentBooking(Activity activity, String title, List<AppointmentBooking> appointmentBookings, Object extra,v6AppointmentAdapter.onItemClickCallBack onItemClickCallBackCallBack) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        // Unlike the other list loaders, an empty booking list hides the card even when
        // hideIfEmpty is false.
        if (appointmentBookings.size() == 0) {
            setVisibility(GONE);
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            v6AppointmentAdapter appointmentAdapter = new v6AppointmentAdapter(activity);
            cachedAdapter = appointmentAdapter;
            appointmentAdapter.setOnItemClickCallBack(onItemClickCallBackCallBack);
            recyclerView.setAdapter(appointmentAdapter);
            List<AppointmentFeature.MyAppointmentData> myAppointmentDataList = new ArrayList<>();
            // Wraps each booking together with the same extra object, keeping the input order. For
            // example, three bookings become three MyAppointmentData items that share one extra.
            for (AppointmentBooking booking : appointmentBookings){
                myAppointmentDataList.add(new AppointmentFeature.MyAppointmentData(booking,extra));
            }
            appointmentAdapter.updateData(myAppointmentDataList);
        }
    }

    /**
     * Has no empty check. An empty note list leaves the card visible with an empty list, and the
     * divider is always added, whatever the count.
     */
    public void loadAsNotes(Activity activity, String title, List<MyNote> myNotes, MyNotesAdapter.onItemClickCallBack onItemClickCallBack) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        MyNotesAdapter adapter = new MyNotesAdapter(activity);
        cachedAdapter = adapter;
        adapter.setOnItemClickCallBack(onItemClickCallBack);
        recyclerView.setAdapter(adapter);
        adapter.updateData(myNotes);
    }

    public void loadAsSponsors(Activity activity, String title, List<NewSponsorDataBroker.SponsorGroup> sponsorGroups) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        // The arguments 1 and null are passed to the adapter as they stand. Note that the adapter
        // is set before the layout manager, and the layout manager uses the application context
        // instead of the view's context.
        v6SponsorListAdapter adapter  = new v6SponsorListAdapter( activity, 1, null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        adapter.updateGroupsData(sponsorGroups);
    }

    /**
     * Asks the cached adapter to rebuild its bookmark lookup by checking its runtime type against
     * five adapter classes. It does nothing when the cache is null or when the cached adapter is
     * of another type, for example a notes or appointment adapter.
     */
    public void reloadBookmarks() {
        if (cachedAdapter != null) {
            if (cachedAdapter instanceof v6SpeakerAdapter) {
                ((v6SpeakerAdapter) cachedAdapter).updateBookmarkedHash();
            }
            if (cachedAdapter instanceof SessionAdapter) {
                ((SessionAdapter) cachedAdapter).updateBookmarkedHash();
            }
            if (cachedAdapter instanceof v6ExhibitorAdapter) {
                ((v6ExhibitorAdapter) cachedAdapter).updateBookmarkedHash();
            }
            if (cachedAdapter instanceof v6AttendeeAdapter) {
                ((v6AttendeeAdapter) cachedAdapter).updateBookmarkedHash();
            }
            if (cachedAdapter instanceof v6BoothStaffAdapter) {
                ((v6BoothStaffAdapter) cachedAdapter).updateBookmarkedHash();
            }
        }
    }
}
