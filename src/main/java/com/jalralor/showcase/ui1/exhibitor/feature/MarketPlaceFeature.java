/*
 * Reads the current show's marketplace settings row once, at construction. Only when that row
 * exists does it also read the key ids of the marketplace exhibitors. Without the row the set
 * stays empty and both strings stay null, so no exhibitor is marked as a marketplace seller.
 */
package com.jalralor.showcase.ui1.exhibitor.feature;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;

import java.util.HashSet;

/**
 * The show's marketplace: its landing page and badge logo (SHOW_DB frm_detail type 641 sub_type
 * 17: section_text6, section_text1) and the exhibitors selling there (con_parent type 623 with
 * custom_text1 "marketplace").
 */
public class MarketPlaceFeature {
    private HashSet<String> marketPlaceExhibitorHashSet = new HashSet<>();
    private String marketPlaceLogoUrl;
    private String marketPlaceExhibitorLandingWebPage;

    public MarketPlaceFeature(Context context) {
        String showKey = KeyKeeper.getInstance(context).getShowKey();
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(context).db.rawQuery(
                    "select section_text1, section_text6 from SHOW_DB.frm_detail where show_id = ? and type = 641 and sub_type = 17 and active = 1",
                    new String[]{showKey});
            // Only the first settings row is used if the show has several.
            if (c.moveToFirst()) {
                marketPlaceLogoUrl = c.getString(0);
                marketPlaceExhibitorLandingWebPage = c.getString(1);
                // The first cursor is closed before c is reassigned; the finally block then closes
                // only the second.
                c.close();
                c = DatabaseHelper.getInstance(context).db.rawQuery(
                        "select key_id from SHOW_DB.con_parent where show_id = ? and type = 623 and active = 1 and custom_text1 = 'marketplace'",
                        new String[]{showKey});
                while (c.moveToNext()) {
                    marketPlaceExhibitorHashSet.add(c.getString(0));
                }
            }
        } catch (Exception e) {
            // A failure in the exhibitor query keeps the logo and landing page already read, with
            // the set left as far as it got.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public HashSet<String> getMarketPlaceExhibitorHashSet() {
        return marketPlaceExhibitorHashSet;
    }

    /**
     * Null when the show sets no logo.
     */
    public String getMarketPlaceLogoUrl() {
        return marketPlaceLogoUrl;
    }

    /**
     * Null when the show has no marketplace settings row.
     */
    public String getMarketPlaceExhibitorLandingWebPage() {
        return marketPlaceExhibitorLandingWebPage;
    }
}
