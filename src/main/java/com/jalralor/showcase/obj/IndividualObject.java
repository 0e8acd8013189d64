/*
 * Holds a show person's keys and name parts, builds one display name from them, and starts the
 * shared individual detail screen. The detail launch serializes the object with Gson and flags
 * whether it is a Speaker, so one screen serves every subclass. Middle name and credentials have
 * setters only, and they reach readers only through getDisplayName or the JSON.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.ui1.individual.IndividualDetailActivity;

/**
 * A person of the show (attendee, speaker, booth staff). keyId is the show record, parentKey the
 * person's CRM key.
 */
public class IndividualObject extends RootObject {

    private String keyId;
    private String parentKey;
    private String firstName;
    private String middleName;
    private String lastName;
    private String credentials;
    private String jobTitle;
    private String companyName;
    private String imageURL;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * "First Middle Last, Credentials", leaving out the empty parts.
     */
    public String getDisplayName() {
        // Example: first " Ann ", middle null, last "Lee" and credentials "MD" give "Ann Lee, MD";
        // each name part is trimmed, but credentials are appended as given.
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) builder.append(" ");
                builder.append(part.trim());
            }
        }
        if (!TextUtils.isEmpty(credentials)) builder.append(", ").append(credentials);
        return builder.toString();
    }

    /**
     * Opens the person's detail screen, IndividualDetailActivity (attendee and booth staff; a
     * speaker's shows its sessions too).
     */
    public void openDetailActivity(Activity activity) {
        Intent intent = new Intent(activity, IndividualDetailActivity.class);
        // toJson uses the runtime class, so a subclass instance sends its own fields as well as
        // the ones declared here.
        intent.putExtra("INDIVIDUAL_JSON", new Gson().toJson(this));
        // Evaluated on the runtime class, so a Speaker instance sets this to true even though the
        // method is inherited unchanged.
        intent.putExtra("IS_SPEAKER", this instanceof Speaker);
        activity.startActivity(intent);
    }
}
