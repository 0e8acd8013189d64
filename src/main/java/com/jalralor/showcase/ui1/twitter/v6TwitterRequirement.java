/*
 * Reads the Twitter settings for the current show from the local database when constructed. The
 * consumer key and secret come from one query and the screen name and hashtag from another, each
 * taken from the first row only. Both queries filter by the show key from KeyKeeper. A field whose
 * row is missing, or whose query throws, stays null, and v6Twitter then reports the requirement as
 * unmet.
 */
package com.jalralor.showcase.ui1.twitter;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

public class v6TwitterRequirement {
    private KeyKeeper keyKeeper;
    private String consumerKey;
    private String secretKey;
    private String screenName;
    private String hashTag;
    private Context context;

    v6TwitterRequirement(Context context) {
        this.context = context;
        keyKeeper = KeyKeeper.getInstance(context);
        // keyKeeper must be set before init, because both query builders read the show key from
        // it.
        init(context);
    }

    private void init(Context context) {

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(twitterKeyQuery(), null);

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    this.consumerKey = cursor.getString(cursor.getColumnIndex("consumer_key"));
                    this.secretKey = cursor.getString(cursor.getColumnIndex("secret_key"));
                }
            }
            // The first cursor is closed before the variable is reused for the second query;
            // finally closes whichever cursor the variable holds last.
            cursor.close();

            cursor = DatabaseHelper.getInstance(context).db.rawQuery(twitterHashQuery(), null);

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // The query aliases map custom_text1 to hash_tag and custom_text2 to
                    // user_name, and these are the names getColumnIndex looks up.
                    this.screenName = cursor.getString(cursor.getColumnIndex("user_name"));
                    this.hashTag = cursor.getString(cursor.getColumnIndex("hash_tag"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    String getConsumerKey() {
        return this.consumerKey;
    }

    String getSecretKey() {
        return this.secretKey;
    }

    String getScreenName() {
        return this.screenName;
    }

    String getHashTag() {
        return this.hashTag;
    }

    private String twitterKeyQuery() {
        return "select frm_detail.section_text1 consumer_key, frm_detail.section_text2 secret_key from SHOW_DB.frm_detail " +
                "join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key and frm_mast.show_id = '" + keyKeeper.getShowKey() + "' and frm_mast.active = 1 and frm_mast.type = 991 " +
                "where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' and frm_detail.active = 1 and frm_detail.type = 641 and frm_detail.sub_type = 16";
    }

    private String twitterHashQuery() {
        return "select sup_mast.custom_text1 hash_tag, sup_mast.custom_text2 user_name from SHOW_DB.sup_mast " +
                "Where sup_mast.show_id = '" + keyKeeper.getShowKey() + "' and sup_mast.active = 1 and sup_mast.type = 993";
    }
}
