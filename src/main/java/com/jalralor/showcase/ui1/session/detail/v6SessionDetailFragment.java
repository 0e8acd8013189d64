/*
 * Builds the detail screen for one session inside a host activity that must be both a
 * DetailActivity and a v6SessionDetailActivity. onCreateView inflates the layout, installs its
 * toolbar as the host's action bar and caches the card views. onViewCreated then fills those cards
 * from data the host already holds, such as the selected session, schedule, surveys, documents,
 * speakers, sub-sessions and sponsor groups, and builds the bookmark, note and optional rate
 * buttons. Webinar content is shown only when local database queries find a webinar row and an
 * attendee registration and the user is logged in. Taps in the speaker and sub-session lists open
 * that item's own detail activity.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.detailbuttongroup.buttons.RateButton;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardFinderView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.customviews.CustomDetailSurveyCardHeader;
import com.jalralor.showcase.ui1.customviews.CustomDetailWebinarCard;
import com.jalralor.showcase.ui1.individual.speaker.detail.SpeakerDetailFragment;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.session.SessionPillFeature;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The two onItemClick overloads are told apart by argument type, one per adapter callback
 * interface.
 */
public class v6SessionDetailFragment extends Fragment implements SessionAdapter.onItemClickCallBack, v6SpeakerAdapter.onItemClickCallBack {
    public static final String ARG_IS_TABLET = "ARG_IS_TABLET";
    private Activity activity;
    /**
     * Set only when the webinar card is shown; otherwise it stays null.
     */
    private String attendeeKey;
    private CustomDetailButtonView customDetailButtonView;
    private CustomDetailCardFinderView customDetailCardFinderView;
    private CustomDetailCardSimpleText customDetailCardSimpleText;
    private CustomDetailCardRecyclerView detailDocCustomView;
    private SessionObject selectedSession;
    private CustomViewSessionDetail sessionDetail;
    private v6SessionDetailActivity sessionDetailActivity;
    private CustomDetailCardFinderView.SessionRoomFinderObj sessionRoomFinderObj;
    private CustomDetailCardRecyclerView sessionScheduleCustomView;
    private CustomDetailCardRecyclerView sessionSpeakerCustomView;
    private CustomDetailCardRecyclerView sessionSubSessionCustomView;
    private CustomDetailCardRecyclerView sponsorGroupRV;
    private CustomDetailSurveyCardHeader surveyCustomView;
    private CustomDetailWebinarCard webinarView;
    private boolean isTablet = false;

    public static String getTAG() {
        return SpeakerDetailFragment.class.getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host for the later casts. If the context is not an Activity the field stays
        // null until onCreate falls back to getActivity().
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_v6_session_detail, viewGroup, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((DetailActivity) this.activity).setSupportActionBar(toolbar);
        Objects.requireNonNull(((DetailActivity) this.activity).getSupportActionBar()).setTitle("");
        ToolBarUtilsKt.setToolBarForDetail(((DetailActivity) this.activity).getSupportActionBar(), this.activity, -1);
        this.sessionDetail = view.findViewById(R.id.cv_session_detail);
        this.sessionScheduleCustomView = view.findViewById(R.id.cv_sessions_schedule);
        this.customDetailCardSimpleText = view.findViewById(R.id.cv_basic);
        this.surveyCustomView = view.findViewById(R.id.cv_survey_w_pill);
        this.detailDocCustomView = view.findViewById(R.id.cv_docs);
        this.sessionSpeakerCustomView = view.findViewById(R.id.cv_sessions_speaker);
        this.sessionSubSessionCustomView = view.findViewById(R.id.cv_sessions_sub_sessions);
        this.customDetailButtonView = view.findViewById(R.id.cv_buttons);
        this.customDetailCardFinderView = view.findViewById(R.id.cv_location_finder);
        this.webinarView = view.findViewById(R.id.cv_webinar);
        this.sponsorGroupRV = view.findViewById(R.id.session_detail_sponsors_rv);
        // The location finder card is hidden here, and nothing in this fragment shows it again.
        this.customDetailCardFinderView.setVisibility(View.GONE);
        // Draws the app bar above its sibling views so overlapping content does not cover it.
        view.findViewById(R.id.session_detail_app_bar).bringToFront();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The host must be a v6SessionDetailActivity; every card below reads its data through this
        // reference.
        this.sessionDetailActivity = (v6SessionDetailActivity) this.activity;
        SessionPillFeature sessionPillFeature = new SessionPillFeature(this.activity.getApplicationContext());
        // Pills are built for the selected session's key and then passed to the survey card below.
        sessionPillFeature.buildMap(this.sessionDetailActivity.getSelectedSession().getSessionKeyId());
        List<SessionPillFeature.Pill> sessionPills = sessionPillFeature.getSessionPills();
        this.sessionDetail.bind(this.sessionDetailActivity.getSelectedSession(), this.sessionDetailActivity.getSessionDisplayConfig());
        this.sessionScheduleCustomView.loadAsSchedule("Schedule", this.sessionDetailActivity.getScheduleList(), this.sessionDetailActivity.getSessionDisplayConfig());
        // type is the type code passed to the rating, bookmark and note buttons. It defaults to 1,
        // and the poster check runs after the meeting check, so 13 wins if both are true.
        int type = 1;
        this.customDetailCardSimpleText.setContent("About", this.sessionDetailActivity.getSelectedSession().getSessionDescription(), true);
        this.surveyCustomView.loadAsSurvey(this.activity, "Details", this.sessionDetailActivity.getSurveyList(), sessionPills);
        this.detailDocCustomView.loadAsDocs(this.activity, "Document", this.sessionDetailActivity.getDocList());
        this.sessionSpeakerCustomView.loadAsSpeakers(this.activity, "Speaker", this.sessionDetailActivity.getSpeakerList(), this);
        this.sessionSubSessionCustomView.loadAsSessions(this.activity, this.sessionDetailActivity.getSessionLabelDisplaySetup().getSubSessionsLabel(), this.sessionDetailActivity.getSubSessionList(), this);
        // Buttons are added in display order: bookmark, note, then rate.
        List<CustomButton> buttons = new ArrayList<>();
        if (this.sessionDetailActivity.isMeetingSession()) {
            type = 15;
        }
        if (this.sessionDetailActivity.isPosterSession()) {
            type = 13;
        }
        // For example, a poster session gives type 13 to the rating feature and to the bookmark
        // and note buttons alike.
        RatingFeature ratingFeature = new RatingFeature(this.activity, this.sessionDetailActivity.getSelectedSession(), type);
        BookmarkButton bookmarkButton = new BookmarkButton(this.activity, type, this.sessionDetailActivity.getSelectedSession().getSessionKeyId());
        NoteButton noteButton = new NoteButton(this.activity, type, this.sessionDetailActivity.getSelectedSession().getSessionKeyId());
        RateButton rateButton = new RateButton(this.activity, ratingFeature);
        buttons.add(bookmarkButton);
        buttons.add(noteButton);
        // The rate button is added only when it reports itself enabled, so the row holds two or
        // three buttons.
        if (rateButton.isEnable()) {
            buttons.add(rateButton);
        }
        this.customDetailButtonView.setButtons(buttons);
        // This must be set before the webinar check below, because hasWebinarSession and
        // isRegisteredAttendee both read selectedSession.
        this.selectedSession = this.sessionDetailActivity.getSelectedSession();
        boolean isUserLoggedIn = KeyKeeper.getInstance(this.activity.getApplicationContext()).isUserLoggedIn();
        // The && operators short-circuit, so isRegisteredAttendee and its queries run only when a
        // webinar row exists. When any condition fails, the webinar view keeps the visibility set
        // in the layout.
        if (hasWebinarSession() && isRegisteredAttendee() && isUserLoggedIn) {
            this.attendeeKey = getAttendeeKey();
            this.webinarView.setVisibility(View.VISIBLE);
            this.webinarView.setContent(this.activity, this.selectedSession, this.attendeeKey);
        }
        // Sponsors are loaded only for sessions that have them; otherwise the card keeps its
        // layout visibility.
        if (this.selectedSession.hasSponsors()) {
            this.sponsorGroupRV.setVisibility(View.VISIBLE);
            this.sponsorGroupRV.loadAsSponsors(this.activity, "Sponsors", this.sessionDetailActivity.getSponsorGroups());
        }
    }

    @Override
    public void onItemClick(SessionObject sessionObject) {
        sessionObject.openDetailActivity(this.activity);
    }

    @Override
    public void onItemClick(Speaker speaker) {
        speaker.openDetailActivity(this.activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.sessionSpeakerCustomView.reloadBookmarks();
        this.sessionSubSessionCustomView.reloadBookmarks();
    }

    /**
     * Returns true when inv_detail has at least one active row with the given type and sub_type
     * for the current show whose parent is the selected session. Any exception from the query is
     * printed and treated as no webinar.
     */
    private boolean hasWebinarSession() {
        StringBuilder sb = new StringBuilder();
        sb.append("select key_id, title as conferenceID, description as conference_url from SHOW_DB.inv_detail where active = 1 and type = 671 and sub_type = 10 and show_id = ?");
        sb.append(" and parent_key= ?");
        sb.append(" and (title is not null or length(title) !=0)");
        // The order matches the placeholders: first the show key, then the session key.
        String[] args = {String.valueOf(KeyKeeper.getInstance(getActivity()).getShowKey()), String.valueOf(this.selectedSession.getSessionKeyId())};
        boolean hasWebinar = false;
        Cursor cursor = null;
        // The inner catch turns any query failure into false. The outer finally closes the cursor
        // on both paths; the cursor is still null if rawQuery itself threw.
        try {
            try {
                cursor = DatabaseHelper.getInstance(Objects.requireNonNull(getActivity()).getApplicationContext()).db.rawQuery(sb.toString(), args);
                if (cursor.getCount() != 0) {
                    hasWebinar = true;
                }
                return hasWebinar;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when con_detail has an active row of type 407 or 671 for the current show that links
     * the key from getAttendeeKey to the selected session. Query failures are printed and give
     * false.
     */
    private boolean isRegisteredAttendee() {
        String sessionKeyId = this.selectedSession.getSessionKeyId();
        String query = "select key_id from SHOW_DB.con_detail where show_id= ? and type in (407,671) and active = 1 and parent_key = ? and inv_dtl_key = ? ";
        String showKey = String.valueOf(KeyKeeper.getInstance(getActivity()).getShowKey());
        String[] args = {showKey, String.valueOf(getAttendeeKey()), String.valueOf(sessionKeyId)};
        boolean isRegistered = false;
        Cursor cursor = null;
        try {
            try {
                cursor = DatabaseHelper.getInstance(Objects.requireNonNull(getActivity()).getApplicationContext()).db.rawQuery(query, args);
                if (cursor.getCount() != 0) {
                    isRegistered = true;
                }
                return isRegistered;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns key_id from the earliest-updated active con_parent row whose parent is the current
     * user key. If there is no row or the query fails, it returns the empty string it started
     * with.
     */
    private String getAttendeeKey() {
        String userKey = "";
        String query = "select key_id from SHOW_DB.con_parent where parent_key= ? and active = 1 order by updated ASC LIMIT 1 ";
        String[] args = {String.valueOf(KeyKeeper.getInstance(getActivity()).getUserKey())};
        Cursor cursor = null;
        try {
            try {
                cursor = DatabaseHelper.getInstance(Objects.requireNonNull(getActivity()).getApplicationContext()).db.rawQuery(query, args);
                // LIMIT 1 means the loop reads at most one row. Checking moveToFirst keeps
                // getString from running on an empty cursor.
                if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                    do {
                        userKey = cursor.getString(cursor.getColumnIndex("key_id"));
                    } while (cursor.moveToNext());
                }
                return userKey;
            } catch (Exception e) {
                e.printStackTrace();
                return userKey;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
