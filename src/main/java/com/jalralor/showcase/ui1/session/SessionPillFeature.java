/*
 * Reads pills from the database and indexes them by session key. buildMap runs the pill query for
 * the given key and builds a Pill from each row. It appends that pill to its key's list in
 * sessionPillListHashMap and also to the flat sessionPillList. Neither collection is ever cleared,
 * so repeated calls add up, and the getters return the live collections. SessionAdapter calls
 * buildMap once and looks up pills for each row.
 */
package com.jalralor.showcase.ui1.session;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionPillFeature {

    private Context context;
    /**
     * Keyed by the hash_key_sessions_key column, so several pills can share one session.
     */
    private HashMap<String, List<Pill>> sessionPillListHashMap = new HashMap<>();
    private List<Pill> sessionPillList = new ArrayList<>();
    private KeyKeeper keyKeeper;

    public SessionPillFeature(Context context){
        this.context = context;
        keyKeeper = KeyKeeper.getInstance(context);
    }


    public HashMap<String, List<Pill>> getSessionPillListHashMap() {
        return sessionPillListHashMap;
    }

    public List<Pill> getSessionPills(){
        return sessionPillList;
    }

    /**
     * A null key is only logged here; the query is still built with that null.
     */
    public void buildMap(String sessionKey){
        if (sessionKey == null ) Log.i("Jo Sample", "This has all the pills for this session");
        String query = QueryLibrary.ShowDb.with(context).findPills(sessionKey);
        Cursor cur = null;

        try{
            cur = DatabaseHelper.getInstance(context.getApplicationContext()).db.rawQuery(query,null);

            if(cur.getCount() != 0 && cur.moveToFirst()){
                do{
                    String sessionKeyId =cur.getString(cur.getColumnIndex("hash_key_sessions_key"));
                    String colorText = cur.getString(cur.getColumnIndex("pill_text"));
                    String colorHeader = cur.getString(cur.getColumnIndex("pill_header"));
                    String pillColor = cur.getString(cur.getColumnIndex("pill_color"));
                    String pillKey = cur.getString(cur.getColumnIndex("pill_key"));

                    Pill pill = new Pill();
                    pill.setHeader(colorHeader);
                    pill.setPill(colorText);
                    pill.setRgbValues(pillColor);
                    pill.setPillKey(pillKey);

                    // If a list exists it is changed in place and the map needs no new put. Rows
                    // for keys A, A, B give A with [p1, p2] and B with [p3].
                    List<Pill> pillList = findPillsFromKey(sessionKeyId);
                    boolean isNewList = false;

                    if(pillList == null){
                        pillList = new ArrayList<>();
                        isNewList = true;
                    }

                    pillList.add(pill);
                    if(isNewList){
                        sessionPillListHashMap.put(sessionKeyId, pillList);
                    }

                    sessionPillList.add(pill);
                }while (cur.moveToNext());
            }

        }catch (Exception e){
            // Pills read before a failure stay in both collections.
            e.printStackTrace();
        }finally {
            if(cur != null) cur.close();
        }

    }

    /**
     * Gives null, not an empty list, for a key with no pills. SessionAdapter checks containsKey
     * itself before it calls get.
     */
    public List<Pill> findPillsFromKey(String sessionKey){
        if(sessionPillListHashMap.containsKey(sessionKey)){
            return sessionPillListHashMap.get(sessionKey);
        }
       return null;
    }



    /**
     * A plain holder for one pill row. The colour is kept as the string stored in pill_color and
     * is not parsed.
     */
    public static class Pill{
        String pill;
        String RgbValues;
        String header;
        String pillKey;

        public String getPill() {
            return pill;
        }

        public void setPill(String pill) {
            this.pill = pill;
        }

        public String getRgbValues() {
            return RgbValues;
        }

        public void setRgbValues(String rgbValues) {
            RgbValues = rgbValues;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setPillKey(String pillKey) {
            this.pillKey = pillKey;
        }

        public String getPillKey() {
            return pillKey;
        }
    }

}
