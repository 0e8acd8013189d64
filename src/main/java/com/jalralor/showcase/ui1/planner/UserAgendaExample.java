/*
 * Runs the UserAgenda persistence calls end to end and logs each record as Gson JSON. showMeHow
 * lists the stored agendas, inserts a sample when there are none and otherwise reuses the first
 * one's key. It then updates that record, lists again and deletes it. When agendas already exist,
 * a run therefore ends by deleting the first existing one, not a sample.
 */
package com.jalralor.showcase.ui1.planner;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class UserAgendaExample {

    private static final String TAG = UserAgendaExample.class.getSimpleName();

    public static void showMeHow(Context context)
    {
        List<UserAgenda> allData = exampleGetListofUserAgenda(context);
        String keyId = null;

        if (allData.size() == 0)
        {
            keyId = exampleInsert(context);
        }else
        {
            keyId = allData.get(0).getKeyId();
        }

        if (keyId != null)
        {
            exampleUpdate(context, UserAgenda.findUserAgendaInDbByKeyId(context, keyId).getKeyId());
        }

        allData = exampleGetListofUserAgenda(context);

        UserAgenda.findUserAgendaInDbByKeyId(context, keyId).removeFromDb(context);
    }

    /**
     * Builds a sample agenda whose start and end are both the current time in Timestamp.toString
     * form, and returns the key from insertToDb. A null return is logged as a failed insert and
     * passed on to the caller.
     */
    public static String exampleInsert(Context context)
    {
        UserAgenda userAgenda = new UserAgenda();
        userAgenda.setTitle("This is a Text");
        userAgenda.setLocalAlert(false);

        Timestamp startDate = new Timestamp((new Date()).getTime());
        Timestamp endDate = new Timestamp((new Date()).getTime());

        userAgenda.setStartDate(startDate.toString());
        userAgenda.setEndDate(endDate.toString());
        userAgenda.setDescription("Body.......");
        userAgenda.setLocation("Location");

        String insertStatus = userAgenda.insertToDb(context);

        if (insertStatus != null)
        {
            Log.d(TAG + " - exampleInsert" , insertStatus + " < Success Insert Record ");
        }else
        {
            Log.e(TAG + " - exampleInsert", "XXXXX < Failed Insert Record ");
        }
        return insertStatus;
    }

    /**
     * Serializes the record before changing it so that the log can show the before and after
     * states. The alphabet is appended to the description, and after a successful update the
     * record is read back from the database for the after snapshot.
     */
    public static void exampleUpdate(Context context, String userAgendaKeyId)
    {
        UserAgenda userAgendaTemp = UserAgenda.findUserAgendaInDbByKeyId(context, userAgendaKeyId);
        Gson gson = new Gson();
        String tempData = gson.toJson(userAgendaTemp);

        if (userAgendaTemp != null)
        {
            userAgendaTemp.setDescription(userAgendaTemp.getDescription() + "ABCDEFGHIJKLMNOPQRSTUVEWXYZ"); // update
            if (userAgendaTemp.updateToDb(context) == true)
            {
                Log.d(TAG + " - exampleUpdate" , " < Success to update Record ");
                Log.d(TAG + " - exampleUpdate" , " update From  ");
                Log.d(TAG + " - exampleUpdate" , tempData);
                Log.d(TAG + " - exampleUpdate" , " update to  ");
                userAgendaTemp = UserAgenda.findUserAgendaInDbByKeyId(context, userAgendaKeyId);
                tempData = gson.toJson(userAgendaTemp);
                Log.d(TAG + " - exampleUpdate" , tempData);
            }else
            {
                Log.d(TAG + " - exampleUpdate" , " < failed to update Record ");
            }
        }else
        {
            Log.e(TAG + " - exampleUpdate" , userAgendaKeyId + " < failed to update Record ");
        }
    }

    /**
     * Returns the list from findAllUserAgenda unchanged; an empty list is logged as an error but
     * still returned.
     */
    public static List<UserAgenda> exampleGetListofUserAgenda(Context context)
    {
        List<UserAgenda> userAgendaList = UserAgenda.findAllUserAgenda(context);
        if (userAgendaList.size() == 0)
        {
            Log.e(TAG + " - exampleGetListofUserAgenda" , "userAgendaList.size() is 0");
        }

        Gson gson = new Gson();
        for (UserAgenda userAgenda: userAgendaList)
        {
                String tempData = gson.toJson(userAgenda);
            Log.d(TAG + " - exampleGetListofUserAgenda" , tempData);
        }

        return userAgendaList;
    }

}
