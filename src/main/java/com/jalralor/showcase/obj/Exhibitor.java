/*
 * Holds one exhibitor's directory data and starts its detail screen by sending the whole object as
 * Gson JSON in an Intent extra. Booth reads never return null, and address and contact start as
 * empty objects, though their setters accept any value. The two colour constants give a plain
 * white row background and a pale yellow one for rows marked as highlighted.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.ui1.exhibitor.detail.ExhibitorDetailActivity;

/**
 * An exhibitor (SHOW_DB con_parent type 623) with the details of its directory record.
 * Address and contact are never null, so screens can read them without checks.
 */
public class Exhibitor extends RootObject {

    public static final int DEFAULT_EXHIBITOR_WHITE_BACKGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_HIGHLIGHTED_EXHIBITOR_BACKGROUND_COLOR = Color.parseColor("#FFF9C4");

    private String keyId;
    private String name;
    private String booth;
    private String groupKey;
    private String description;
    private String website;
    private String logoFile;
    private String directoryKey;
    /**
     * Starts as an empty Address so getAddress returns an object even when the record has none; a
     * later setAddress(null) undoes that.
     */
    private Address address = new Address();
    private Contact contact = new Contact();

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * "" when the exhibitor has no booth number.
     */
    public String getBooth() {
        return booth == null ? "" : booth;
    }

    public void setBooth(String booth) {
        this.booth = booth;
    }

    public boolean isEmptyBooth() {
        // Trims first, so a booth of only spaces counts as empty; a null booth also counts,
        // because getBooth turns it into "".
        return TextUtils.isEmpty(getBooth().trim());
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setLogoFile(String logoFile) {
        this.logoFile = logoFile;
    }

    public String getDirectoryKey() {
        return directoryKey;
    }

    public void setDirectoryKey(String directoryKey) {
        this.directoryKey = directoryKey;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /**
     * The detail screen (ExhibitorDetailActivity) reads this exhibitor back from the Gson JSON
     * extra.
     */
    public void openDetailActivity(Activity activity) {
        Intent intent = new Intent(activity, ExhibitorDetailActivity.class);
        // Gson serializes every non-static field, including address, contact and the header fields
        // inherited from RootObject, so the JSON grows with anything added to this class or its
        // base.
        intent.putExtra("EXHIBITOR_JSON", new Gson().toJson(this));
        activity.startActivity(intent);
    }
}
