package com.jalralor.showcase.obj;

import android.text.TextUtils;

public class Address {

    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipCode;

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Street lines, then "City, State Zip". Multi-line puts each on its own line, otherwise they
     * are joined with ", ". Empty parts are left out; no address gives "".
     */
    public String getAddressDisplay(boolean multiLine) {
        StringBuilder cityLine = new StringBuilder(TextUtils.isEmpty(city) ? "" : city);
        if (!TextUtils.isEmpty(state)) cityLine.append(cityLine.length() > 0 ? ", " : "").append(state);
        if (!TextUtils.isEmpty(zipCode)) cityLine.append(cityLine.length() > 0 ? " " : "").append(zipCode);

        StringBuilder builder = new StringBuilder();
        for (String line : new String[]{address1, address2, cityLine.toString()}) {
            if (!TextUtils.isEmpty(line)) {
                if (builder.length() > 0) builder.append(multiLine ? "\n" : ", ");
                builder.append(line);
            }
        }
        return builder.toString();
    }
}
