/*
 * Builds the address of one show document from the current server address and the encoded key,
 * with one shared instance serving every caller.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

/**
 * Address of a show document; the server redirects it to the file.
 */
public class DocumentWebservices extends Webservice {

    private static DocumentWebservices instance;

    private DocumentWebservices(Context context) {
        super(context);
    }

    public static synchronized DocumentWebservices getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentWebservices(context);
        }
        return instance;
    }

    /**
     * A key such as "a/b" becomes server + "/documents/a%2Fb", because the slash is encoded too.
     */
    public String getDocumentUrl(String docKey) {
        return server() + "/documents/" + encode(docKey);
    }
}
