/*
 * Holds a person's name, e-mail and phone and joins the non-empty ones into one multi-line text
 * for display; phone can be set but is read only through that text.
 */
package com.jalralor.showcase.obj;

import android.text.TextUtils;

public class Contact {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Name, e-mail and phone on their own lines, leaving out the empty ones.
     */
    public String getDisplayContact() {
        // Null parts become "" and trim drops the joining space, so a missing first or last name
        // leaves no stray blank; with both missing the name is "" and its line is skipped.
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        StringBuilder builder = new StringBuilder();
        for (String line : new String[]{name, email, phone}) {
            if (!TextUtils.isEmpty(line)) {
                if (builder.length() > 0) builder.append("\n");
                builder.append(line);
            }
        }
        return builder.toString();
    }
}
