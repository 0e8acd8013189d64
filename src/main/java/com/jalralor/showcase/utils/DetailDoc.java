package com.jalralor.showcase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

public class DetailDoc {

    /**
     * Opens the document's address, so the viewer the device has downloads and shows it.
     */
    public static void downloadMyDoc(Doc doc, Activity activity) throws Exception {
        String url = DocumentWebservices.getInstance(activity.getApplicationContext()).getDocumentUrl(doc.getDocKey());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Domain.prefixHTTPS(url))));
    }
}
