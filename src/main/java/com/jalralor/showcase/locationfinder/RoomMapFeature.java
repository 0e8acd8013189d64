package com.jalralor.showcase.locationfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

/**
 * Where a room or booth is on the show's map: a map pin row (inv_detail type 681, sub_type 5)
 * links the room, exhibitor or session key to a map document and a point "x,y" in map pixels. A
 * session is found through the room of its schedule.
 */
public class RoomMapFeature {
    private String label;
    private String mapUrl;
    private boolean isPdf;
    private float pinX;
    private float pinY;

    /**
     * null when nothing places this key on a map.
     */
    public static RoomMapFeature find(Context context, String key) {
        String sql = "select pin.title, pin.custom_link1, pin.custom_text6, doc.custom_text4 from SHOW_DB.inv_detail pin"
                + " left join SHOW_DB.sup_mast doc on doc.key_id = pin.custom_link1"
                + " where pin.type = 681 and pin.sub_type = 5 and pin.active = 1 and pin.show_id = ?"
                + " and (pin.link_key = ? or pin.link_key in (select custom_link1 from SHOW_DB.inv_detail"
                + " where type = 671 and sub_type = 1 and active = 1 and parent_key = ?))";
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(context).db.rawQuery(sql, new String[]{KeyKeeper.getInstance(context).getShowKey(), key, key});
            if (!cursor.moveToFirst()) {
                return null;
            }
            String[] point = cursor.getString(2).split(",");
            RoomMapFeature feature = new RoomMapFeature();
            feature.label = cursor.getString(0);
            feature.mapUrl = DocumentWebservices.getInstance(context).getDocumentUrl(cursor.getString(1));
            feature.isPdf = String.valueOf(cursor.getString(3)).toLowerCase().endsWith(".pdf");
            feature.pinX = Float.parseFloat(point[0].trim());
            feature.pinY = Float.parseFloat(point[1].trim());
            return feature;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public boolean isPdf() {
        return isPdf;
    }

    public float getPinX() {
        return pinX;
    }

    public float getPinY() {
        return pinY;
    }

    /**
     * Opens the full-screen map with this pin.
     */
    public void open(Activity activity) {
        Intent intent = new Intent(activity, LocationFinderActivity.class);
        intent.putExtra(LocationFinderActivity.ISPDF, isPdf);
        intent.putExtra(LocationFinderActivity.LABEL, label);
        intent.putExtra(LocationFinderActivity.POINTFX, pinX);
        intent.putExtra(LocationFinderActivity.POINTFY, pinY);
        intent.putExtra(LocationFinderActivity.MAPURL, mapUrl);
        activity.startActivity(intent);
    }
}
