/*
 * Builds a bottom navigation bar from bottom-menu rows in the local database, styled with colors
 * from a Theme. buildBottomNavigationItems first gathers a Home item and then up to four database
 * rows, falling back to fixed My Planner and Events items when no row was added. It then clears
 * the menu, adds each item with its netCode as id, and fetches missing icons asynchronously with
 * Glide. It returns a map of empty fragment stacks keyed by each item's menu order, and attaches
 * the selection listener only after the menu is filled.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.content.res.ColorStateList
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Menu

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalralor.showcase.R
import com.jalralor.showcase.db.DatabaseHelper
import com.jalralor.showcase.obj.HomeItem
import com.jalralor.showcase.persistent.Folder
import com.jalralor.showcase.persistent.Theme
import com.jalralor.showcase.querylibrary.QueryLibrary
import com.jalralor.showcase.webservices.type.ImageWebservices
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.ArrayList
import java.util.HashMap
import java.util.Stack
import java.util.UUID

class BottomNavIconUtils {
    companion object {
        /**
         * Sentinel drawable id meaning no local icon; getDrawable maps it to the default menu
         * icon.
         */
        const val DRAWABLE_NOT_EXIST = -1
        /**
         * Checked against bottomNavIndex, which already counts Home, so at most four database rows
         * are kept and the bar holds at most five items.
         */
        const val BOTTOM_MAX_LIMITED_OF_ITEMS = 4

        @JvmStatic
        fun getDrawable(context: Context?, drawableID: Int): Drawable?{
            // A null context fails here on the non-null assertion rather than returning null.
            return if(drawableID == DRAWABLE_NOT_EXIST) ContextCompat.getDrawable(context!!,
                R.drawable.default_menu_icon
            )
            else ContextCompat.getDrawable(context!!, drawableID)
        }

        @JvmStatic
        fun getIconsColorStatesFrom(theme: Theme): ColorStateList {
            // The unchecked spec comes first; a ColorStateList uses the first spec matching the
            // view state, and a negated attribute matches only when that state is off.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), /*0*/intArrayOf(android.R.attr.state_checked) /*1*/)

            // Fill in color corresponding to state defined in state
            val colors = intArrayOf(theme.navDrawerButtonUnSelectColor, theme.navDrawerButtonSelectColor)
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun getTextColorStatesFrom(theme: Theme): ColorStateList {
            // Same states and colors as the icon tint, so labels and icons change together on
            // selection.
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), /*0*/intArrayOf(android.R.attr.state_checked) /*1*/)

            // Fill in color corresponding to state defined in state
            val colors = intArrayOf(theme.navDrawerButtonUnSelectColor, theme.navDrawerButtonSelectColor)
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun getBottomBarColorFrom(theme: Theme): Int = theme.themeColorBottom

        @JvmStatic
        fun BottomNavigationView.buildBottomNavigationItems(context: Context, theme: Theme, navigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener): HashMap<String, Stack<Fragment>>{

            var bottomMenuItems: MutableList<HomeItem> = ArrayList()
            var cursor: Cursor? = null
            // Counts items gathered so far; it stays 1 when no database row is added, which later
            // triggers the default items.
            var bottomNavIndex = 0
            try {
                val homeItem = HomeItem()
                        .apply {
                            this.keyId = UUID.randomUUID().toString()
                            this.netCode = HomeItem.HOME
                            this.title = "Home"
                        }
                bottomMenuItems.add(homeItem)
                bottomNavIndex++

                val db: SQLiteDatabase = DatabaseHelper.getInstance(context).db
                cursor = db.rawQuery(QueryLibrary.ShowDb.with(context).findBottomMenu(), null)


                // An empty cursor or a failed move skips the loop; otherwise the do-while reads
                // the current row before each moveToNext.
                if (cursor.count == 0 || !cursor!!.moveToFirst()) {
                } else do {

                    val title = cursor!!.getString(cursor!!.getColumnIndex("title"))
                    val keyId = cursor!!.getString(cursor!!.getColumnIndex("key_id"))
                    val netCode = cursor!!.getInt(cursor!!.getColumnIndex("net_code"))
                    // getColumnIndexOrThrow throws when the column is absent, which ends the loop
                    // in the catch below with only the items gathered so far.
                    val updated = cursor.getString(cursor.getColumnIndexOrThrow("updated"))
                    Log.d("S", cursor.getString(cursor.getColumnIndex("display_order")) + "")
                    val iconUpdated = Formatter.formatDateTime(updated, 12)
                    val folder = Folder.getInstance(context)
                    // Icon path in the current show folder built from netCode and the formatted
                    // update time, for example m_icon7-<time>@2x.png for netCode 7.
                    val location = folder.currentShowFolder + "/m_icon" + netCode + "-" + iconUpdated + "@2x.png"

                    val item = HomeItem()
                            .apply {
                                this.keyId = keyId
                                this.netCode = netCode
                                setIconLocation(location)
                                this.title = title
                            }

                    // Rows past the cap are still read but dropped: Home sets the index to 1, four
                    // rows raise it to 5, and from then on the check fails.
                    if(bottomNavIndex <= BOTTOM_MAX_LIMITED_OF_ITEMS){
                        bottomMenuItems.add(item)
                        bottomNavIndex++
                    }


                } while (cursor!!.moveToNext())
            } catch (e: Exception) {
                // Any failure is only printed; the menu is still built from whatever was
                // collected.
                e.printStackTrace()
            } finally {
                cursor?.close()
            }

            this.menu.clear()
            val navStack = HashMap<String, Stack<Fragment>>()

            // no bottom menu in the database: fall back to default entries
            if(bottomNavIndex == 1){
                // Reached when the query added no rows, including when it failed before the first
                // row.
                val myPlanner = HomeItem()
                        .apply {
                            this.keyId = UUID.randomUUID().toString()
                            this.netCode = HomeItem.MY_PLANNER
                            this.title = "My Planner"
                        }
                bottomMenuItems.add(myPlanner)

                val event = HomeItem()
                        .apply {
                            this.keyId = UUID.randomUUID().toString()
                            this.netCode = HomeItem.EVENTS
                            this.title = "Events"
                        }
                bottomMenuItems.add(event)
            }


            for ((index, item) in bottomMenuItems.withIndex()) {
                // Menu order starts at 1 and is also the navStack key, so the first item, Home,
                // maps to key "1".
                val menuIndex = index + 1
                // Only items whose drawable equals the sentinel take the branch below that fetches
                // an icon from the network.
                if (item.drawable != DRAWABLE_NOT_EXIST) {
                   this.menu.add(Menu.NONE, item.netCode, menuIndex, item.title).apply {
                        this.icon = getDrawable(context, item.drawable)
                    }
                } else {

                    // The default icon is set first so the item shows an icon while the download
                    // is pending or if it never finishes.
                    this.menu.add(Menu.NONE, item.netCode, menuIndex, item.title).apply {
                        this.icon = getDrawable(context, DRAWABLE_NOT_EXIST)
                    }

                    val imageUrl = ImageWebservices.getInstance(context)
                            .getHomeMenuIconImageUrl(item.keyId)

                    Glide.with(context)
                            .asBitmap()
                            .load(imageUrl)
                            .placeholder(getDrawable(context,
                                DRAWABLE_NOT_EXIST
                            ))
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onLoadCleared(placeholder: Drawable?) {}
                                // Runs later on success; the menu item is looked up by its
                                // netCode, the id it was given when added.
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    val iconDrawable = BitmapDrawable(resources, resource)
                                    this@buildBottomNavigationItems.menu.findItem(item.netCode).icon = iconDrawable
                                }
                            })
                }

                navStack.put(menuIndex.toString(), Stack())
            }

            this.itemIconTintList = getIconsColorStatesFrom(theme)
            this.itemTextColor = getTextColorStatesFrom(theme)
            this.setBackgroundColor(getBottomBarColorFrom(theme))
            this.setOnNavigationItemSelectedListener(navigationItemSelectedListener)

            return navStack
        }

    }
}
