package com.jalralor.showcase.webservices;

import android.content.Context;

/**
 * The show server's addresses. Every address the app uses starts with getServer(), which is read
 * from the Java system property "showcase.server"; the start and the tests point it at the
 * stand-in on 127.0.0.1.
 */
public class WebServices {

    public static final String SERVER_PROPERTY = "showcase.server";
    private static final String DEFAULT_SERVER = "https://mobilesupport.example";
    private static final String MOBILE_SERVICES = "/webservices/eshow/mobile_services_ios7.cfc?method=";

    private static WebServices instance;

    public static synchronized WebServices getInstance(Context context) {
        if (instance == null) {
            instance = new WebServices();
        }
        return instance;
    }

    public String getServer() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Ends with "method=", so a method name appends right after it.
     */
    public String getWebServicesDomainName() {
        return getServer() + MOBILE_SERVICES;
    }
}
