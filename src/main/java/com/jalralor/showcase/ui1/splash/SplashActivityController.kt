package com.jalralor.showcase.ui1.splash

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import com.jalralor.showcase.R
import com.jalralor.showcase.constant.Defines
import com.jalralor.showcase.dbdownload.ContainerAppAsyncTask
import com.jalralor.showcase.dbdownload.ContainerAppResponse
import com.jalralor.showcase.dbdownload.DownloadDefaultUserDbAsyncTask
import com.jalralor.showcase.events.Event
import com.jalralor.showcase.persistent.Database
import com.jalralor.showcase.ui1.dialogs.CloseAppAlertDialog
import com.jalralor.showcase.ui1.splash.activities.ContainerShowListingActivity
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity
import com.jalralor.showcase.ui1.splash.activities.SplashClientLevelActivity
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity
import com.jalralor.showcase.utils.ActivityUtils
import com.google.gson.Gson

import org.parceler.Parcels

/**
 * Splash Activity view will handle business logic here
 */

class SplashActivityController {

    companion object {

        /**
         * Load Splash Image based on device type
         * @receiver                Splash Activity
         * @param imageView         background image view
         */
        @JvmStatic
        fun Activity.loadSplashImage(imageView: ImageView) {

            // Check if tablet
            if (with(ActivityUtils) { isTablet() }) {

                // Tablets get launch_al and phones get launch_ap.
                imageView.setImageResource(R.drawable.launch_al)

            } else {

                imageView.setImageResource(R.drawable.launch_ap)

            }

            // CENTER_CROP fills the whole view and crops the image edges rather than letterboxing.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        }

        /**
         * Start Splash Activity
         * @receiver                    Splash Activity
         */
        @JvmStatic
        fun Activity.startSplashActivity() {

            // Get current downloaded user db and show db
            val userDbExists = Database.getInstance(applicationContext).currentUserDatabase != null
            // The show-level splash needs both databases; if either one is missing, flow goes to
            // the client-level splash.
            val showDbExists = Database.getInstance(applicationContext).currentShowDatabase != null

            // Start next splash activity based on db
            if (userDbExists && showDbExists) {
                startActivity(Intent(this, SplashShowLevelActivity::class.java))
                // finish() removes the splash from the back stack, so Back does not return to it.
                finish()
            } else {
                startActivity(Intent(this, SplashClientLevelActivity::class.java))
                finish()
            }

        }


        /**
         * Download data to allow the app to start
         * @receiver                    Splash Activity
         */
        @JvmStatic
        fun Activity.downloadDataToStart() {

            // Non-client apps fetch the container event list, while client apps download the
            // default user database.
            if (!Defines.isClientApps()) {

                // START ASYNC
                // PRE EXECUTE HERE
                // POST EXECUTE HERE
                val asyncTask: ContainerAppAsyncTask = ContainerAppAsyncTask(this,
                        object : ContainerAppAsyncTask.AsyncPre {
                            override fun processStart() {
                            }
                        },
                        object : ContainerAppAsyncTask.AsyncPost {
                            override fun processFinish(response: ContainerAppResponse) {
                                // Check for error and the event list
                                if (!response.hasError() && response.eventList != null && response.eventList.size != 0) {
                                    this@downloadDataToStart.loadFinishUiPositive(response.eventList)
                                }
                                else {
                                    // The server's error message is passed through; if it is
                                    // empty, the default text is shown instead.
                                    loadFinishUiNegative(this@downloadDataToStart, response.errorMessage)
                                }
                            }
                        })
                if (asyncTask.status != AsyncTask.Status.RUNNING) {
                    asyncTask.execute()
                }

            }
            else {

                val asyncTask: DownloadDefaultUserDbAsyncTask =
                        DownloadDefaultUserDbAsyncTask(this,
                                object : DownloadDefaultUserDbAsyncTask.AsyncPre {
                                    override fun processStart() {}
                                },
                                object : DownloadDefaultUserDbAsyncTask.AsyncPost {
                                    override fun processFinish(response: DownloadDefaultUserDbAsyncTask.DefaultUserDbResponse2?) {

                                        // A null response is treated like an empty list. The empty
                                        // string passed below selects the default message.
                                        if (response?.eventList != null && response.eventList.size >= 1) {
                                            this@downloadDataToStart.startBeginningShowSelection(response.eventList)
                                        }
                                        else {
                                            loadFinishUiNegative(this@downloadDataToStart, "")
                                        }
                                    }
                                })
                asyncTask.execute()

            }

        }

        /**
         * Start Show Selection Activity with show to be selected by user
         * @receiver                    Splash Activity
         * @param eventList             Show list
         */
        @JvmStatic
        fun Activity.startBeginningShowSelection(eventList: List<Event>) {
            val intent = Intent(this, ShowSelectionActivity::class.java)
            // The list travels as JSON under "EVENT_LIST_JSON", and the receiving activity must
            // parse it with the same key.
            intent.putExtra("EVENT_LIST_JSON", Gson().toJson(eventList))
            startActivity(intent)
            finish()
        }

        /**
         * Start Show Listing Activity when data download is verified
         * @receiver                    Splash Activity
         * @param eventList             Show list
         */
        @JvmStatic
        fun Activity.loadFinishUiPositive(eventList: MutableList<Event>) {

            // Create Intent
            val intent = Intent(this, ContainerShowListingActivity::class.java)

            // Pass arguments
            val bundle = Bundle()
            // Both extras sit inside the "BUNDLE" extra, so the receiver must read that bundle
            // first. Event must be a type Parceler can wrap.
            bundle.putParcelable("EVENT_LIST", Parcels.wrap(eventList))
            // False marks that this launch came from the splash screen.
            bundle.putBoolean("FROM_MY_PLANNER", false)
            intent.putExtra("BUNDLE", bundle)

            // Start activity
            startActivity(intent)
            finish()

        }

        /**
         * Show an Error Dialog that closes the app
         * @param activity              Splash Activity
         * @param knownError            error message, default message if empty
         */
        private fun loadFinishUiNegative(activity: Activity, knownError: String) {

            // TextUtils.isEmpty treats null and "" alike, so both show the default message.
            if (TextUtils.isEmpty(knownError)) {
                CloseAppAlertDialog(activity, "No available shows\nplease try again later", "Close App")
                        .build().show()
            } else {
                CloseAppAlertDialog(activity, knownError, "Close App")
                        .build().show()
            }

        }

    }

}
