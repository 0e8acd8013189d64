/*
 * Holds the application context and turns method names and values into pieces of server addresses
 * for the builder subclasses.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.webservices.WebServices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shared base of the URL builders: the server address and query value encoding.
 */
abstract class Webservice {

    protected Context context;

    Webservice(Context context) {
        // Only the application context is kept, so a long-lived shared builder never holds on to
        // an activity.
        this.context = context.getApplicationContext();
    }

    protected String server() {
        return WebServices.getInstance(context).getServer();
    }

    /**
     * For example, method("getEventList") gives the server plus
     * /webservices/eshow/mobile_services_ios7.cfc?method=getEventList.
     */
    protected String method(String name) {
        return WebServices.getInstance(context).getWebServicesDomainName() + name;
    }

    protected static String encode(String value) {
        try {
            // Spaces become plus signs and reserved characters become %XX escapes, so "a b&c"
            // becomes "a+b%26c"; a null value is sent as the text null.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
