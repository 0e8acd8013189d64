/*
 * Looks up the URL for a custom menu code. It builds SQL through QueryLibrary.ShowDb, runs it on
 * the DatabaseHelper database and reads custom_text2 from the first row. It returns null when the
 * query has no rows or an Exception is thrown.
 */
package com.jalralor.showcase.ui1.custommenu

import android.content.Context
import android.database.Cursor

import com.jalralor.showcase.db.DatabaseHelper
import com.jalralor.showcase.querylibrary.QueryLibrary

class CustomMenuUtils {

    companion object {

        /**
         * From Java this is a static method that takes the Context as its first argument.
         */
        @JvmStatic
        fun Context.getCustomMenuUrlFromDb(netCode: Int) : String? {

            // Declaration
            var sql: String
            var cursor: Cursor? = null
            var url: String? = null

            // Initialization
            try {

                // Get custom menu url
                sql = QueryLibrary.ShowDb.with(applicationContext)
                        .findCustomMenuUrl(netCode)

                // Get db query results
                cursor = DatabaseHelper
                        .getInstance(applicationContext)
                        .db
                        .rawQuery(sql, null)

                // Get url from custom_text2 column
                if (cursor.count > 0 && cursor.moveToFirst()) {
                    url = cursor.getString(cursor.getColumnIndex("custom_text2"))
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            finally {
                // This runs on both paths; cursor is still null if building or running the query
                // failed, hence the safe call.
                cursor?.close()
            }

            // Exit
            return url
        }

    }

}
