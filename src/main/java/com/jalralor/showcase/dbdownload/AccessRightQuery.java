package com.jalralor.showcase.dbdownload;

import android.database.DatabaseUtils;

/**
 * Access rule of a show in the user database's show list (con_parent type 601): auth_code (an
 * access code, empty = none) and access_rights ("2" = login required).
 */
public class AccessRightQuery {

    public static String getAccessRightQuery(String clientKey, String showKey) {
        return "select custom_text1 as auth_code, custom_text2 as access_rights from USER_DB.con_parent "
                + "where client_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(clientKey))
                + " and key_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(showKey))
                + " and type = 601 and active = 1";
    }
}
