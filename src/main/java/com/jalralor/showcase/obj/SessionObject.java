/*
 * Models one conference session, or a header row, for list and detail screens.
 * findSessionObjectByKeyId fills an instance from a database cursor through its setters.
 * getSessionDescriptionLong picks a display type ("D" for detail, "L" for list) and hands it to
 * getInformationWith. That method walks a SessionDisplayConfig and asks getLine to turn each entry
 * into one labelled text line. openDetailActivity sends the key and a Gson copy of the whole
 * object to the detail screen.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.utils.NumberUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SessionObject {

    /**
     * The only keys getHeaderText recognises; any other non-null value gives an empty string.
     */
    public static final String HEADER_TEXT_TYPE_DAY = "DAY";
    public static final String HEADER_TEXT_TYPE_TIME = "TIME";

    private String timeLabel;
    private String sessionDayLabel;
    private String headerTextDay;
    private String headerTextTime;
    private String sessionKeyId;
    private String sessionParentKey;
    private String sessionEndTime;
    private String sessionStartTime;
    private String sessionTitle;
    private String sessionVenue;
    private String sessionRoom;
    private String sessionLevel;
    private String sessionCode;
    private String sessionCode2;
    private String sessionCredit;
    private String sessionDescription;

    /**
     * All four flags start false; the finder sets only isCanceled, so the others keep these
     * defaults unless a caller changes them.
     */
    private boolean isSubSession = false;
    private boolean isCanceled = false;
    private boolean isHeader = false;
    private boolean hasSponsors = false;

    /**
     * Starts as an empty list, but setKeywordList stores whatever it is given, including null.
     */
    private List<String> keywordList = new ArrayList<>();

    public String getTimeLabel() {
        return timeLabel;
    }

    public void setTimeLabel(String timeLabel) {
        this.timeLabel = timeLabel;
    }

    public String getSessionDayLabel() {
        return sessionDayLabel;
    }

    public void setSessionDayLabel(String sessionDayLabel) {
        this.sessionDayLabel = sessionDayLabel;
    }

    /**
     * There is no way to clear this flag once it is set, so hasSponsors stays true for the life of
     * the object.
     */
    public void setHasSponsorsTrue() {
        this.hasSponsors = true;
    }

    public boolean hasSponsors() {
        return hasSponsors;
    }

    public void setHeaderTextDay(String headerTextDay) {
        this.headerTextDay = headerTextDay;
    }

    public String getSessionParentKey() {
        return sessionParentKey;
    }

    public void setSessionParentKey(String sessionParentKey) {
        this.sessionParentKey = sessionParentKey;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public void setSessionEndTime(String sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public String getSessionEndTime() {
        return sessionEndTime;
    }

    public String getSessionRoom() {
        return sessionRoom;
    }

    public void setSessionRoom(String sessionRoom) {
        this.sessionRoom = sessionRoom;
    }

    public String getSessionVenue() {
        return sessionVenue;
    }

    public void setSessionVenue(String sessionVenue) {
        this.sessionVenue = sessionVenue;
    }

    public String getSessionLevel() {
        return sessionLevel;
    }

    public void setSessionLevel(String sessionLevel) {
        this.sessionLevel = sessionLevel;
    }

    /**
     * Returns 1 for every session, whatever its state.
     */
    public int getBookmarkedType() {
        return 1;
    }

    /**
     * Returns an empty string when there is no start time or formatting throws, so getLine can
     * test emptiness instead of catching. Style 5 is passed to Formatter.
     */
    private String getSessionFormattedDay() {
        if (!TextUtils.isEmpty(sessionStartTime)) {
            try {
                return Formatter.formatDateTime(sessionStartTime, 5);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return "";
    }

    /**
     * Both ends are required, so the result is never half a range. Each time is formatted with
     * style 0 and the two are joined as "start - end"; if either is missing or either format
     * throws, the result is "".
     */
    private String getSessionFormattedTime() {
        if (TextUtils.isEmpty(sessionStartTime) || TextUtils.isEmpty(sessionEndTime)) {
            return "";
        }

        try {
            String startStr = Formatter.formatDateTime(sessionStartTime, 0);
            String endStr = Formatter.formatDateTime(sessionEndTime, 0);
            return startStr + " - " + endStr;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean flag) {
        isCanceled = flag;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    /**
     * Null becomes "", so the stored code is never null and getLine's emptiness test behaves the
     * same for both.
     */
    public void setSessionCode(String sessionCode) {
        if (sessionCode == null) {
            this.sessionCode = "";
        } else {
            this.sessionCode = sessionCode;
        }
    }

    public String getSessionKeyId() {
        return sessionKeyId;
    }

    /**
     * Integral values are cast to int so they print without a fractional part, while values with a
     * fraction print as a double. Non-numeric input, including null, is returned exactly as
     * stored.
     */
    private String getSessionCredit() {
        if (NumberUtils.isNumeric(sessionCredit)) {
            double creditValue = Double.parseDouble(sessionCredit);

            if (NumberUtils.hasDecimal(creditValue)) {
                return Double.toString(creditValue);
            } else {
                return String.valueOf((int) creditValue);
            }
        }
        return sessionCredit;
    }

    public void setSessionCredit(String sessionCredit) {
        this.sessionCredit = sessionCredit;
    }

    public String getSessionDescription() {
        return sessionDescription;
    }

    /**
     * Normalised like sessionCode, so getSessionDescription never returns null.
     */
    public void setSessionDescription(String sessionDescription) {
        if (sessionDescription == null) {
            this.sessionDescription = "";
        } else {
            this.sessionDescription = sessionDescription;
        }
    }

    public void setSubSession(boolean subSession) {
        isSubSession = subSession;
    }

    private String getSessionCode2() {
        return sessionCode2;
    }

    public void setSessionCode2(String sessionCode2) {
        this.sessionCode2 = sessionCode2;
    }

    public SessionObject() {
    }

    /**
     * Used by the finder, which sets every other field through setters.
     */
    public SessionObject(String sessionKeyId) {
        this.sessionKeyId = sessionKeyId;
    }

    // The first character of a config entry selects the field to show;
    // the entry must also contain the requested display type ("D" or "L").
    private String getLine(String line, String desc, String sessionCreditLabel) {
        // A null or non-matching entry yields null, which getInformationWith skips.
        if (line == null) {
            return null;
        }

        if (!line.contains(desc)) {
            return null;
        }

        String newLine = null;
        // An entry must start with a digit, or parseInt throws and nothing here catches it. The
        // digits 1 to 7 select time, room, level, venue, credit, code and code2; any other digit
        // matches no case and leaves the line null.
        switch (Integer.parseInt(line.substring(0, 1))) {
            case 1: {
                // && binds tighter than ||, so this reads (not "D" and not a sub-session) or no
                // day. A top-level session in list view shows only the time range. A detail view
                // or a sub-session with a day shows the day, a newline, then the range.
                if (!desc.equals("D") && !isSubSession || TextUtils.isEmpty(getSessionFormattedDay())) {
                    newLine = getSessionFormattedTime();
                } else {
                    newLine = getSessionFormattedDay() + "\n" + getSessionFormattedTime();
                }
                break;
            }
            case 2: {
                if (!TextUtils.isEmpty(getSessionRoom())) {
                    newLine = "Room: " + getSessionRoom();
                }
                break;
            }
            case 3: {
                if (!TextUtils.isEmpty(getSessionLevel())) {
                    newLine = "Level: " + getSessionLevel();
                }
                break;
            }

            case 4: {
                if (!TextUtils.isEmpty(getSessionVenue())) {
                    newLine = "Venue: " + getSessionVenue();
                }
                break;
            }
            case 5: {
                // The credit line is omitted when there is no credit; a config label replaces
                // "Session Credit" only when it is non-empty.
                if (!TextUtils.isEmpty(getSessionCredit())) {
                    if (!TextUtils.isEmpty(sessionCreditLabel)) {
                        newLine = sessionCreditLabel + ": " + getSessionCredit();
                    } else {
                        newLine = "Session Credit: " + getSessionCredit();
                    }
                }
                break;
            }

            case 6: {
                if (!TextUtils.isEmpty(getSessionCode())) {
                    newLine = "Session Code: " + getSessionCode();
                }
                break;
            }

            case 7: {
                if (!TextUtils.isEmpty(getSessionCode2())) {
                    newLine = "Session Code2: " + getSessionCode2();
                }
                break;
            }

        }

        return newLine;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    /**
     * A null type throws NullPointerException, because switch on a String needs a non-null value.
     */
    public String getHeaderText(String type) {
        switch (type) {
            case HEADER_TEXT_TYPE_TIME: {
                return headerTextTime;
            }
            case HEADER_TEXT_TYPE_DAY: {
                return headerTextDay;
            }
            default: {
                return "";
            }
        }
    }

    public String getInformationWith(SessionDisplayConfig config, String type) {
        StringBuilder builder = new StringBuilder();

        // Output follows config order, one line per entry that yields text. Empty entries and
        // entries producing null or empty text are dropped.
        for (String line : config.sessionDisplayConfig) {
            if (!TextUtils.isEmpty(line)) {
                String newLine = getLine(line, type, config.sessionCreditLabel);
                if (!TextUtils.isEmpty(newLine)) {
                    builder.append(newLine);
                    builder.append("\n");
                }
            }
        }

        // trim removes the trailing newline after the last line, as well as any whitespace at
        // either end.
        return builder.toString().trim();
    }

    /**
     * For example, title "Intro" with info "Room: A" gives "Intro\nRoom: A". With no info lines,
     * only the title is returned, with no trailing newline. A null title is appended as the text
     * "null" by StringBuilder.
     */
    public String getSessionDescriptionLong(SessionDisplayConfig config, boolean isDetailView) {
        StringBuilder builder = new StringBuilder();

        String desc = "";

        if (isDetailView) {
            desc = "D";
        } else {
            desc = "L";
        }

        String info = getInformationWith(config, desc);

        return builder
                .append(sessionTitle)
                .append(TextUtils.isEmpty(info) ? "" : "\n")
                .append(info)
                .append("")
                .toString();
    }

    public String getSessionDescriptionShort() {
        return sessionTitle;
    }

    public void setHeaderTextTime(String headerTextTime) {
        this.headerTextTime = headerTextTime;
    }

    /**
     * Returns the stored list itself, so a caller's changes affect this object.
     */
    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public void openDetailActivity(Activity activity) {
        // The detail screen receives both the key and a full JSON copy; Gson serialises every
        // field, including the header flags.
        Intent intent = new Intent(activity, v6SessionDetailActivity.class);
        intent.putExtra("SESSION_KEY_ID", this.getSessionKeyId());
        intent.putExtra("SESSION_JSON", new Gson().toJson(this));
        intent.putExtra("EXTRA_ACTION_BAR_LABEL", "Session Detail");
        activity.startActivity(intent);
    }

    /**
     * Returns null when the query finds no rows or fails before the first row is built.
     */
    public static SessionObject findSessionObjectByKeyId(Context context, String taggedItemKey) {

        SessionObject object = null;

        String query = QueryLibrary.ShowDb.with(context).findAllSessionsById(taggedItemKey);
        Cursor cursor = null;
        try {
            // The query string comes from QueryLibrary with no selection arguments.
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, null);
            // Each row builds a fresh object and overwrites the previous one, so with several rows
            // the last row wins.
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // getColumnIndex returns -1 for a missing column, and getString then
                        // throws. That exception lands in the catch below, and the method returns
                        // whatever object the earlier rows produced.
                        String sessionKeyId = cursor.getString(cursor.getColumnIndex("key"));
                        String sessionParentKey = cursor.getString(cursor.getColumnIndex("parent_key"));
                        String sessionTitle = cursor.getString(cursor.getColumnIndex("title"));
                        String sessionIsCanceled = cursor.getString(cursor.getColumnIndex("flag_cancelled"));
                        String sessionStartTime = cursor.getString(cursor.getColumnIndex("class_start"));
                        String sessionEndTime = cursor.getString(cursor.getColumnIndex("class_end"));
                        String sessionVenue = cursor.getString(cursor.getColumnIndex("venue"));
                        String sessionRoom = cursor.getString(cursor.getColumnIndex("room"));
                        String sessionLevel = cursor.getString(cursor.getColumnIndex("room_level"));
                        String sessionCode = cursor.getString(cursor.getColumnIndex("session_code"));
                        String sessionCode2 = cursor.getString(cursor.getColumnIndex("session_code2"));
                        String sessionCredit = cursor.getString(cursor.getColumnIndex("session_credits"));

                        object = new SessionObject(sessionKeyId);
                        object.setSessionParentKey(sessionParentKey);

                        // Any non-empty value in flag_cancelled, even "0", marks the session
                        // canceled.
                        boolean isCanceled = !TextUtils.isEmpty(sessionIsCanceled);

                        object.setSessionTitle(sessionTitle);
                        object.setSessionStartTime(sessionStartTime);
                        object.setSessionEndTime(sessionEndTime);
                        object.setSessionVenue(sessionVenue);
                        object.setSessionRoom(sessionRoom);
                        object.setSessionLevel(sessionLevel);
                        object.setCanceled(isCanceled);
                        object.setSessionCode(sessionCode);
                        object.setSessionCode2(sessionCode2);
                        object.setSessionCredit(sessionCredit);
                    } while (cursor.moveToNext());

                }
            }
        } catch (Exception e) {

            // Errors are only printed, so callers see them only as a null or partly read result.
            e.printStackTrace();

        } finally {

            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }

        }

        return object;
    }

}
