/*
 * Shows the details of one exhibitor. onCreate decodes the exhibitor from a JSON intent extra,
 * then adds address, contact, website, logo and description from the local database, then places a
 * detail fragment in the layout. The public query methods read the same database, keyed on the
 * selected exhibitor, and other code holding this activity can call them. getSurveys and
 * getAllBoothStaffs return empty lists unless updateExhibitorRecord has already stored a directory
 * key, so they rely on onCreate having run first. Database errors are printed and swallowed, so
 * callers get unchanged, partial or empty results rather than exceptions.
 */
package com.jalralor.showcase.ui1.exhibitor.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Address;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.obj.Contact;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.parent.DetailActivity;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.exhibitor.ExhibitorDisplaySetup;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ExhibitorDetailActivity extends DetailActivity {

    public final static String EXHIBITOR_KEY_ID = "EXHIBITOR_KEY_ID";
    /**
     * Intent extra key. Its value must be the Gson JSON form of an Exhibitor, because onCreate
     * builds the selected exhibitor only from it.
     */
    public static final String EXHIBITOR_JSON = "EXHIBITOR_JSON";
    ExhibitorDisplaySetup exhibitorDisplaySetup;
    Theme theme;
    /**
     * Shared state for every query method. It starts as the object decoded from the intent, and
     * updateExhibitorRecord then changes it in place.
     */
    Exhibitor selectedExhibitor;
    String exhibitorJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required. Gson returns null for a null string, and getSubExhibitorsFromDb
        // calls getKeyId outside its try block during this same onCreate.
        exhibitorJson = getIntent().getStringExtra(EXHIBITOR_JSON);
        Gson gson = new Gson();
        selectedExhibitor = gson.fromJson(exhibitorJson, Exhibitor.class);
        // Must be created before parseExhibitorData, because getSubExhibitorsFromDb reads
        // isExcludeTBD from it.
        exhibitorDisplaySetup = new ExhibitorDisplaySetup(this);
        parseExhibitorData();
        // Logs one analytics event per screen opening. It uses a fresh random record key and the
        // exhibitor's key as the link key, so a selected exhibitor is needed here as well.
        AnalyticTrackFunction.execute(this, "execute_analytics", "method=execute_analytics&record_key=" + UUID.randomUUID().toString() + "&link_key=" + selectedExhibitor.getKeyId() + "&subtype=1");
        ExhibitorDetailFragment exhibitorDetailFragment = new ExhibitorDetailFragment();
        // The exhibitor has already been enriched by the time this transaction is committed, so
        // the fragment sees the database values rather than only the JSON ones.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, exhibitorDetailFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button acts like Back, but the call still falls through to super, whose
        // result is returned.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public ExhibitorDisplaySetup getExhibitorDisplaySetup(){
        return exhibitorDisplaySetup;
    }

    /**
     * Runs the record update first, so the directory key and other fields are set before anything
     * else reads the exhibitor.
     */
    private void parseExhibitorData(){
        updateExhibitorRecord();
        getSubExhibitorsFromDb();
    }

    /**
     * Runs a single joined query for the selected exhibitor's row and copies the first result onto
     * selectedExhibitor. Because the directory row is an inner join, an exhibitor without an
     * active type 635 child directory row gets no row, and its JSON values stay as they were. The
     * logo file and the description come from survey detail rows whose inventory master has net
     * code 1001 and 1002 respectively. Ordering by the description's update time and taking one
     * row keeps only the newest description.
     */
    public void updateExhibitorRecord(){
        String clientKey = KeyKeeper.getInstance(this).getClientKey();
        String showKey = KeyKeeper.getInstance(this).getShowKey();
        Cursor c = null;
        try {
            String query = "select con_parent.key_id, coalesce(directory.company_name,con_parent.company_name) company_name, booth_logo.description logo_filename, " +
                    "cast(con_parent.booth_no as char(25)) primary_booth, booth_desc.description description, directory.key_id directory_key, " +
                    "directory.address1 address1, directory.address2 address2, directory.city city, directory.state state, directory.zip_code zip_code, " +
                    "country.title country, directory.website website, directory.first_name contact_first_name, directory.last_name contact_last_name, " +
                    "directory.email contact_email, directory.phone contact_phone from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_parent directory on directory.parent_key = con_parent.key_id and directory.show_id = ? and directory.type = 635 and directory.active = 1 " +
                    "left join SHOW_DB.sur_detail booth_logo on booth_logo.parent_key = directory.key_id and booth_logo.show_id = ? and booth_logo.active = 1 and booth_logo.inv_dtl_key in (" +
                    "select inv_detail.key_id from SHOW_DB.inv_detail " +
                    "join SHOW_DB.inv_mast on inv_mast.key_id = inv_detail.parent_key and inv_mast.client_id = ? and inv_mast.active = 1 and inv_mast.net_code = 1001 " +
                    "Where inv_detail.client_id = ? and inv_detail.active = 1) " +
                    "left join SHOW_DB.sur_detail as booth_desc on booth_desc.parent_key = directory.key_id and booth_desc.show_id = ? and booth_desc.active = 1 and booth_desc.inv_dtl_key in (" +
                    "select inv_detail.key_id from SHOW_DB.inv_detail " +
                    "join SHOW_DB.inv_mast on inv_mast.key_id = inv_detail.parent_key and inv_mast.client_id = ? and inv_mast.active = 1 and inv_mast.net_code = 1002 " +
                    "Where inv_detail.client_id = ? and inv_detail.active = 1) " +
                    "left join SHOW_DB.sup_pick as country on country.value = directory.country and country.type = 260 "+
                    "Where con_parent.show_id = ? and con_parent.key_id = ? " +
                    "order by booth_desc.updated DESC limit 1 ";
            // The nine arguments fill the placeholders in the order they appear in the query:
            // directory show, logo show, logo client twice, description show, description client
            // twice, base show, and the exhibitor key. That gives showKey, showKey, clientKey,
            // clientKey, showKey, clientKey, clientKey, showKey, keyId.
            c = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(
                    query, new String[]{showKey, showKey, clientKey, clientKey, showKey, clientKey, clientKey, showKey, selectedExhibitor.getKeyId()});
            // With zero rows nothing is assigned, so the fields decoded from the intent survive
            // unchanged.
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {
                    // Every column is read before any setter runs. If a read throws, the catch
                    // below leaves the exhibitor exactly as it was instead of half updated.
                    String address1 = c.getString(c.getColumnIndex("address1"));
                    String address2 = c.getString(c.getColumnIndex("address2"));
                    String city = c.getString(c.getColumnIndex("city"));
                    String state = c.getString(c.getColumnIndex("state"));
                    String zipCode = c.getString(c.getColumnIndex("zip_code"));
                    String contactFirstName = c.getString(c.getColumnIndex("contact_first_name"));
                    String contactLastName = c.getString(c.getColumnIndex("contact_last_name"));
                    String website = c.getString(c.getColumnIndex("website"));
                    String email = c.getString(c.getColumnIndex("contact_email"));
                    String phoneNumber = c.getString(c.getColumnIndex("contact_phone"));
                    String logoFile = c.getString(c.getColumnIndex("logo_filename"));
                    String description = c.getString(c.getColumnIndex("description"));
                    String directoryKey = c.getString(c.getColumnIndex("directory_key"));
                    // The Address and Contact objects are new each time and replace the
                    // exhibitor's existing ones entirely, including with null parts where the
                    // directory columns are null.
                    Address address = new Address();
                    address.setAddress1(address1);
                    address.setAddress2(address2);
                    address.setCity(city);
                    address.setState(state);
                    address.setZipCode(zipCode);
                    Contact contact = new Contact();
                    contact.setFirstName(contactFirstName);
                    contact.setLastName(contactLastName);
                    contact.setEmail(email);
                    contact.setPhone(phoneNumber);
                    selectedExhibitor.setWebsite(website);
                    selectedExhibitor.setDescription(description);
                    selectedExhibitor.setLogoFile(logoFile);
                    selectedExhibitor.setDirectoryKey(directoryKey);
                    selectedExhibitor.setAddress(address);
                    selectedExhibitor.setContact(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Builds question-and-answer groups for this exhibitor in two levels. The outer query lists
     * the show's form questions in display order and skips net codes 1001 and 1002, the logo and
     * description codes used above. For each question, an inner query fetches this exhibitor's
     * answers, ordered by label. For example, three questions where only the first and third have
     * answers yield a list of two Survey objects.
     */
    public List<Survey> getSurveys(){
        String showKey = KeyKeeper.getInstance(this).getShowKey();
        List<Survey> surveys = new ArrayList<>();
        String query = "select frm_detail.link_key key_id, inv_mast.title question_title, frm_detail.sub_type, inv_mast.net_code from SHOW_DB.frm_detail " +
                "join SHOW_DB.inv_mast on inv_mast.key_id = frm_detail.link_key and inv_mast.show_id = ? and inv_mast.active = 1 " +
                "where frm_detail.show_id = ? and frm_detail.sub_type = 16 and frm_detail.active = 1 and frm_detail.section_flag8 is not 1 and frm_detail.type = 670 and (inv_mast.net_code not in (1001,1002) or inv_mast.net_code is null) Order by frm_detail.display_order";
        // Answers are matched on the directory key, not the exhibitor key, so an unset or empty
        // directory key returns an empty list without querying.
        if(selectedExhibitor.getDirectoryKey() != null && selectedExhibitor.getDirectoryKey().length() > 0) {
            Cursor c1 = null, c2 = null;
            try {
                c1 = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(
                        query, new String[]{showKey, showKey});
                if (c1.getCount() != 0 && c1.moveToFirst()) {
                    do {
                        List<Survey.Answer> answerList = new ArrayList<>();
                        String keyId = c1.getString(c1.getColumnIndex("key_id"));
                        String title = c1.getString(c1.getColumnIndex("question_title"));
                        // Reassigning query inside the loop is safe, because the outer cursor was
                        // already created from the first query string.
                        query = "select answer_label.title answer_title, answers.description answer_description, answers.parent_key directory_key, answer_label.parent_key question_key " +
                                "from SHOW_DB.sur_detail as answers " +
                                "join SHOW_DB.inv_detail as answer_label on answer_label.key_id = answers.inv_dtl_key and answer_label.show_id = ? and answer_label.active = 1 and answer_label.parent_key = ? " +
                                "Where answers.show_id = ? and answers.active = 1 and answers.parent_key = ? " +
                                "order by answer_label.display_order";
                        // The four arguments match the placeholders in order: label show, question
                        // key, answer show, directory key.
                        c2 = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(
                                query, new String[]{showKey, keyId, showKey, selectedExhibitor.getDirectoryKey()});
                        if (c2.getCount() != 0 && c2.moveToFirst()) {
                            do {
                                // getColumnIndexOrThrow throws if the alias is absent. The outer
                                // catch then ends both loops, and the surveys collected so far are
                                // still returned.
                                String answerTitle = c2.getString(c2.getColumnIndexOrThrow("answer_title"));
                                String answerDescription = c2.getString(c2.getColumnIndexOrThrow("answer_description"));
                                Survey.Answer answer = new Survey.Answer();
                                answer.setTitle(answerTitle);
                                answer.setDescription(answerDescription);
                                answerList.add(answer);
                            } while (c2.moveToNext());
                        }
                        // Questions this exhibitor did not answer are left out, rather than added
                        // as empty surveys.
                        if(answerList.size() > 0) {
                            Survey survey = new Survey();
                            survey.setTitle(title);
                            survey.setAnswerList(answerList);
                            surveys.add(survey);
                        }
                    } while (c1.moveToNext());

                }
            } catch (Exception e) {
                // Any failure stops the iteration but keeps the surveys already built, so a caller
                // cannot tell a partial list from a complete one.
                e.printStackTrace();
            } finally {
                if (c1 != null) {
                    c1.close();
                }
                if (c2 != null) {
                    c2.close();
                }
            }
        }
        return surveys;
    }

    /**
     * Lists active staff records of type 657 and status 3 whose custom_link1 equals this
     * exhibitor's key. They are sorted by last name, lower-cased with localized collation, then by
     * first name. The directory-key guard below must pass even though the query does not use that
     * key, so this also depends on updateExhibitorRecord having found a directory row.
     */
    public List<BoothStaff> getAllBoothStaffs(){
        String showKey = KeyKeeper.getInstance(this).getShowKey();
        List<BoothStaff> boothStaffs = new ArrayList<>();
    String query = "Select con_parent.key_id as com_parent_key_id, con_parent.company_name, con_parent.last_name, con_parent.first_name, " +
            "con_parent.credentials, con_parent.status, con_parent.title, con_parent.parent_key From SHOW_DB.con_parent " +
            "Where con_parent.show_id = ? " +
            "and con_parent.active = 1 and con_parent.status = 3 and con_parent.type = 657 and con_parent.custom_link1 = ? order by lower(con_parent.last_name) COLLATE LOCALIZED , con_parent.first_name ";
        // A null exhibitor or an empty directory key yields an empty list instead of an exception.
        if (selectedExhibitor != null){
            if (selectedExhibitor.getDirectoryKey() != null && selectedExhibitor.getDirectoryKey().length() > 0) {
            Cursor c = null;

            try {
                c = DatabaseHelper.getInstance(this).db.rawQuery(
                        query, new String[]{showKey, selectedExhibitor.getKeyId()});

                if (c.getCount() != 0) {
                    if (c.moveToFirst()) {
                        do {
                            String companyName = c.getString(c.getColumnIndex("company_name"));
                            String lastName = c.getString(c.getColumnIndex("last_name"));
                            String firstName = c.getString(c.getColumnIndex("first_name"));
                            String credentials = c.getString(c.getColumnIndex("credentials"));
                            String jobTitle = c.getString(c.getColumnIndex("title"));
                            String keyId = c.getString(c.getColumnIndex("com_parent_key_id"));
                            String parentKey = c.getString(c.getColumnIndex("parent_key"));
                            // Every staff entry carries the owning exhibitor's key through its
                            // constructor, separate from its own key and parent key set below.
                            BoothStaff boothStaff = new BoothStaff(selectedExhibitor.getKeyId());
                            boothStaff.setKeyId(keyId);
                            boothStaff.setFirstName(firstName);
                            boothStaff.setLastName(lastName);
                            boothStaff.setCredentials(credentials);
                            boothStaff.setJobTitle(jobTitle);
                            boothStaff.setCompanyName(companyName);
                            boothStaff.setParentKey(parentKey);
                            // The image URL is derived from the staff record's parent key, set two
                            // lines above, rather than from its own key. A null parent key is
                            // passed through to getCrmImage as is.
                            String boothStaffImageURL = ImageWebservices.getInstance(getApplicationContext()).getCrmImage(boothStaff.getParentKey());
                            boothStaff.setImageURL(boothStaffImageURL);

                            boothStaffs.add(boothStaff);
                        } while (c.moveToNext());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        }
        return boothStaffs;
    }

    /**
     * Returns booths grouped under this exhibitor. These are active records of type 623 and status
     * 3 whose group_key equals the exhibitor's key and whose display_order is above 1. A name from
     * an active type 635 child record wins over the row's own company name. group_key comes from
     * an inventory master sharing the booth number, and the GROUP BY collapses duplicate rows when
     * several masters match. Sorting uses the row's own company name, not the merged one.
     */
    public List<Exhibitor> getSubExhibitorsFromDb() {
        String showKey = KeyKeeper.getInstance(this).getShowKey();
        List<Exhibitor> exhibitors = new ArrayList<>();
        String query = "select con_parent.key_id, coalesce(exhibitor.company_name,con_parent.company_name) company_name, inv_mast.group_key, " +
                "con_parent.booth_no from " +
                "SHOW_DB.con_parent left join SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id and exhibitor.show_id = ?" +
                " and exhibitor.active = 1 and exhibitor.type = 635 " +
                "left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) " +
                "where con_parent.show_id = ? and " +
                "con_parent.group_key = ? " +
                "and con_parent.active = 1 " +
                "and con_parent.type = 623 and con_parent.status = 3 and con_parent.display_order > 1 " +
                "Group by con_parent.key_id, con_parent.parent_key, exhibitor.company_name, con_parent.company_name, con_parent.status, con_parent.booth_no, con_parent.alert_listed order by con_parent.company_name";
        // Built outside the try block, so a null selected exhibitor throws to the caller here
        // instead of being caught below.
        String[] queryArgs = new String[]{showKey, showKey, selectedExhibitor.getKeyId()};

        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(this).db.rawQuery(
                    query, queryArgs);
            if (c != null) {
                if (c.getCount() > 0) {

                    if (c.moveToFirst()) {
                        do {
                            String keyId = c.getString(c.getColumnIndex("key_id"));
                            String companyName = c.getString(c.getColumnIndex("company_name"));
                            String boothNo = c.getString(c.getColumnIndex("booth_no"));
                            String groupKey = c.getString(c.getColumnIndex("group_key"));
                            Exhibitor subExhibitor = new Exhibitor();
                            subExhibitor.setGroupKey(groupKey);
                            subExhibitor.setKeyId(keyId);
                            subExhibitor.setName(companyName);
                            subExhibitor.setBooth(boothNo);
                            // When the display setup excludes TBD, entries whose booth number has
                            // length zero are dropped. Otherwise every row is kept, whatever its
                            // booth.
                            if (exhibitorDisplaySetup.isExcludeTBD()) {
                                if (subExhibitor.getBooth().length() != 0) {
                                    exhibitors.add(subExhibitor);
                                }
                            } else {
                                exhibitors.add(subExhibitor);
                            }
                        } while (c.moveToNext());
                    }
                }
                c.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exhibitors;
    }

    public Exhibitor getSelectedExhibitor() {
        return selectedExhibitor;
    }

    /**
     * Returns an image URL for the exhibitor, or null when no row matches or the query fails. It
     * takes the most recently updated active survey detail under inventory net code 1001, the same
     * code used for the logo file above, attached to the exhibitor's type 635 child record. That
     * row's update time and parent key are handed to getExhibitorImage.
     */
    public String getExhibitorImageUrl(){
        KeyKeeper keyKeeper = KeyKeeper.getInstance(this);
        String query = "Select sur_detail.title as alt_tag ,sur_detail.updated , sur_detail.parent_key from SHOW_DB.sur_detail " +
                "join SHOW_DB.inv_detail on inv_detail.key_id = sur_detail.inv_dtl_key and inv_detail.client_id = ? and inv_detail.active = 1 " +
                "join SHOW_DB.inv_mast on inv_mast.key_id = inv_detail.parent_key and inv_mast.client_id = ? and inv_mast.active = 1 and inv_mast.net_code = 1001 " +
                "join SHOW_DB.con_parent on con_parent.key_id = sur_detail.parent_key and con_parent.show_id = ? and con_parent.type = 635 and con_parent.parent_key = ? " +
                "where sur_detail.show_id = ? and sur_detail.active = 1 order by sur_detail.updated desc";
        // The argument order follows the placeholders: inventory detail client, inventory master
        // client, child record show, exhibitor key, survey detail show.
        String[] queryArgs = new String[]{keyKeeper.getClientKey(), keyKeeper.getClientKey(), keyKeeper.getShowKey(), selectedExhibitor.getKeyId(), keyKeeper.getShowKey()};
        String exhibitorImageUrl = null;
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(
                    query, queryArgs);
            // Only the first row is read, and because of the descending order it is the newest
            // upload.
            if (c.getCount() != 0 && c.moveToFirst()) {
                String updated = c.getString(c.getColumnIndex("updated"));
                String parentKey = c.getString(c.getColumnIndex("parent_key"));
                exhibitorImageUrl = ImageWebservices.getInstance(getApplicationContext()).getExhibitorImage(updated, parentKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return exhibitorImageUrl;
    }
}
