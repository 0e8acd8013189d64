/*
 * Shows a looping, fading banner slideshow for a given network code and opens the banner's target
 * when it is tapped. buildAnimation runs BannerImageAsyncTask. Before the task runs, the image
 * view is hidden. In the background, banner rows are read from the show database, images missing
 * on disk are downloaded into the show folder as PNG, and each file is decoded and scaled to the
 * screen width. The finished list comes back on the UI thread, where banner timing and shuffle
 * settings are read, an AnimationDrawable is built with one frame per banner, and a click handler
 * maps the current frame back to its banner to choose what to open.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Banner;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The view inflates custom_banner_view into itself and keeps only its ImageView, which
 * buildAnimation fills.
 */
public class CustomBannerView extends LinearLayout {

    private ImageView bannerImageView;
    private Context context;

    public CustomBannerView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }


    private void initializeViews(Context context) {
        // Uses getContext(), which returns the same context that was passed to the super
        // constructor.
        this.context = getContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.custom_banner_view, this, true);
        bannerImageView = findViewById(R.id.iv_banner);
    }

    /**
     * Each call starts a new background task. netCode selects both the banner rows and the timing
     * settings, and activity is used to launch whatever a tapped banner opens.
     */
    public void buildAnimation(Activity activity, int netCode){
        new BannerImageAsyncTask(netCode,context, new BannerImageAsyncTask.AsyncPre() {
            @Override
            public void processStart() {
                // The view stays hidden until the banners are ready, then becomes visible in
                // processFinish.
                bannerImageView.setVisibility(GONE);
            }
        }, new BannerImageAsyncTask.AsyncPost() {
            @Override
            public void processFinish(final List<Banner> banners) {
                int secTime;

                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                SQLiteDatabase db = databaseHelper.db;
                String query = QueryLibrary.ShowDb.with(context).getBannerInfo(netCode);
                Cursor cursor = db.rawQuery(query,null);

                // Defaults when the settings query returns no rows: no shuffle and 5 seconds per
                // banner.
                int randomBanner = 0,seconds=5;
                if(cursor.getCount() != 0){
                    if(cursor.moveToFirst()){
                        // Every row is read, so the values from the last row win.
                        do{
                            randomBanner = cursor.getInt(cursor.getColumnIndex("random_banner"));
                            seconds = cursor.getInt(cursor.getColumnIndex("time"));
                            // Values below 1 become 4 seconds. For example, a stored time of 0
                            // gives frames of 4000 ms.
                            if(seconds < 1) seconds = 4;
                        }while(cursor.moveToNext());
                    }
                }
                cursor.close();
                secTime = seconds;

                // Shuffling happens before the frames are added, so frame i still matches
                // banners.get(i), which the click handler depends on.
                if(randomBanner == 1) Collections.shuffle(banners);
                
                bannerImageView.setVisibility(VISIBLE);
                final AnimationDrawable animationDrawable = new AnimationDrawable();
                for(Banner x : banners){
                    // Each banner is shown for secTime seconds in milliseconds. For example, 5
                    // gives 5000 ms. Frames follow the list order.
                    animationDrawable.addFrame(x.getBitmapDrawable(),secTime * 1000);
                }
                // Each frame change fades out the old image and fades in the new one over one
                // second.
                animationDrawable.setEnterFadeDuration(1000);
                animationDrawable.setExitFadeDuration(1000);
                // Not one-shot, so the sequence repeats from the first frame after the last.
                animationDrawable.setOneShot(false);
                bannerImageView.setImageDrawable(animationDrawable);
                bannerImageView.setAdjustViewBounds(true);
                // LayoutParams here resolves to LinearLayout.LayoutParams: the width wraps the
                // content and the height matches the parent. Together with adjustViewBounds, this
                // keeps the image's aspect ratio.
                ViewGroup.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bannerImageView.setLayoutParams(layoutParams);
                bannerImageView.requestLayout();
                animationDrawable.start();

                bannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the frame on screen by comparing object identity with each frame.
                        // Its index then selects the banner.
                        for(int i=0; i<animationDrawable.getNumberOfFrames(); i++){
                            if(animationDrawable.getCurrent() == animationDrawable.getFrame(i)){
                                Banner banner = banners.get(i);
                                
                                // The type is compared as a string. Any value other than "1" to
                                // "4" makes the tap do nothing.
                                switch (banner.getBannerType()){
                                    // URL banner
                                    case "1":
                                        // URL banner: opens the in-app browser with an empty title
                                        // when none is set. Nothing happens when the URL is empty.
                                        String url = banner.getUrl();
                                        String title = banner.getTitle();
                                        if(!TextUtils.isEmpty(url)){
                                            InAppWebBrowserActivity.openWithBrowser(activity,
                                                    TextUtils.isEmpty(title)? "" : title, url);
                                        }
                                        break;
                                        
                                    // Session banner
                                    case "2":
                                        // Session banner: the session is looked up by the banner's
                                        // type key id, and its detail screen is opened.
                                        SessionObject sessionObject = SessionObject.findSessionObjectByKeyId(activity,
                                                banner.getBannerTypeKeyID());
                                        sessionObject.openDetailActivity(activity);
                                        break;

                                    // Exhibitor banner
                                    case "3":
                                        // Exhibitor banner: every row returned for the type key id
                                        // builds an Exhibitor and opens its detail screen, so
                                        // several rows open several screens.
                                        String s = QueryLibrary.ShowDb.with(activity.getApplicationContext()).findExhibitors(banner.getBannerTypeKeyID());
                                        SQLiteDatabase db1 = DatabaseHelper.getInstance(activity.getApplicationContext()).db;
                                        Cursor cursor1 = null;
                                        try{
                                            cursor1 = db1.rawQuery(s, null);

                                            if (cursor1 != null) {
                                                if (cursor1.getCount() > 0 && cursor1.moveToFirst()) {
                                                    do {
                                                        String exhibitorID = cursor1.getString(cursor1.getColumnIndex("key_id"));
                                                        String name = cursor1.getString(cursor1.getColumnIndex("company_name"));
                                                        String booth = cursor1.getString(cursor1.getColumnIndex("booth_no"));
                                                        String groupKey = cursor1.getString(cursor1.getColumnIndex("group_key"));

                                                        Exhibitor exhibitor = new Exhibitor();
                                                        exhibitor.setKeyId(exhibitorID);
                                                        exhibitor.setName(name);
                                                        exhibitor.setBooth(booth);
                                                        exhibitor.setGroupKey(groupKey);
                                                        exhibitor.openDetailActivity(activity);
                                                    } while (cursor1.moveToNext());
                                                }
                                                cursor1.close();
                                            }

                                        }catch (Exception e){
                                            // Query failures are only logged, and the tap then
                                            // does nothing.
                                            e.printStackTrace();
                                        }finally {
                                            if(cursor1 != null) cursor1.close();
                                        }

                                        break;
                                        
                                    // Session filter banner
                                    case "4":
                                        // Session filter banner: opens the session list with the
                                        // day selector shown, search and filtering hidden, an
                                        // empty title and the banner's type key id as the filters
                                        // key.
                                        PrefilteredSessionsListActivity.PreFilteredSessionConfiguration configuration = new PrefilteredSessionsListActivity.PreFilteredSessionConfiguration();
                                        configuration.setDaySelectorVisible(true)
                                                .setSearchBarVisible(false)
                                                .setFilteringVisible(false)
                                                .setTitle("");
                                        configuration.setFiltersKey(banner.getBannerTypeKeyID());
                                        PrefilteredSessionsListActivity.startPrefilteredSessionsListActivity(activity, configuration);
                                        break;
                                }
                            }
                        }
                    }
                });
            }
        }).execute();
    }


    /**
     * A static nested class that holds the context only through a WeakReference. The pre and post
     * delegates connect it to the view: processStart runs before the background work and
     * processFinish after it, on the UI thread.
     */
    private static class BannerImageAsyncTask extends AsyncTask<Void,Void,List<Banner>>{
        private WeakReference<Context> contextWeakReference;
        private AsyncPre preDelegate;
        private AsyncPost postDelegate;
        private int netCode;

        private BannerImageAsyncTask(int netCode, Context context, AsyncPre preDelegate, AsyncPost postDelegate){
            this.netCode = netCode;
            this.contextWeakReference = new WeakReference<>(context);
            this.preDelegate = preDelegate;
            this.postDelegate = postDelegate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preDelegate.processStart();
        }

        @Override
        protected List<Banner> doInBackground(Void... params) {
            // The first loop makes sure every banner file exists. A failed download is logged, and
            // the loop moves on to the next banner.
            List<Banner> bannerObject = getBannerObject(contextWeakReference.get(),netCode);
            for(Banner x:bannerObject){
                boolean success = true;
                // A download is attempted only when the file at the banner's location is missing.
                // The URL comes from ImageWebservices for the banner's key id.
                if(!x.getBannerLocation().exists()) success = downloadImage(ImageWebservices.getInstance(contextWeakReference.get().getApplicationContext()).getBannerImage(x.getKeyID()),x.getBannerLocation().toString());
                if(!success)
                    Log.e(CustomBannerView.class.getSimpleName(),"error downloading images");
            }

            for(Banner x: bannerObject){
                // If a file cannot be decoded, decodeFile gives null. getResizedBitmap's catch
                // then returns null, so the drawable wraps a null bitmap.
                Bitmap resizedBannerBitmap = getResizedBitmap(BitmapFactory.decodeFile(x.getBannerLocation().toString()));
                x.setDrawable(new BitmapDrawable(contextWeakReference.get().getApplicationContext().getResources(),resizedBannerBitmap));
            }
            return bannerObject;
        }

        /**
         * Scales the bitmap to the screen width and keeps its aspect ratio. The compound
         * assignments truncate to int. Example: a 1000x333 image on a 1080-pixel-wide screen gives
         * a scale of 1.08 and a size of 1080x359.
         */
        private Bitmap getResizedBitmap(Bitmap bitmap) {
            Bitmap resizedBitmap = null;
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                DisplayMetrics metrics = contextWeakReference.get().getResources().getDisplayMetrics();
                float newWith = metrics.widthPixels;

                float scaleWith = newWith/width;
                width *= scaleWith;
                height *= scaleWith;

                // The filter flag false turns off bilinear filtering during scaling.
                resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            }
            catch (Exception e) {
                // Any failure, including a null input bitmap, yields null instead of an exception.
                e.printStackTrace();
            }
            return resizedBitmap;
        }

        @Override
        protected void onPostExecute(List<Banner> banner) {
            // Runs on the UI thread, so processFinish can change views directly.
            postDelegate.processFinish(banner);
        }

        public interface AsyncPre{
            void processStart();
        }

        public interface AsyncPost{
            void processFinish(List<Banner> banner);
        }

        /**
         * Builds one Banner per row of the banner query for netCode. Each file name joins the key
         * id and vstamp, so a new vstamp gives a new path that does not exist yet and is
         * downloaded again. For example, key "12" and vstamp "3" give BANNERLOGO_123.PNG in the
         * current show folder.
         */
        private static List<Banner> getBannerObject(Context context,int netCode){
            Cursor cursor = null;
            List<Banner> bannerList = new ArrayList<>();
            try {

                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                SQLiteDatabase db = databaseHelper.db;
                String query = QueryLibrary.ShowDb.with(context).findDataForBanners(netCode);
                cursor = db.rawQuery(query,null);

                if(cursor.getCount() != 0){
                    if(cursor.moveToFirst()){
                        do{
                            String keyId = cursor.getString(cursor.getColumnIndex("key_id"));
                            String urlLink = cursor.getString(cursor.getColumnIndex("url_link"));
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            String vstamp = cursor.getString(cursor.getColumnIndex("vstamp"));
                            String location = Folder.getInstance(context).getCurrentShowFolder() + File.separator
                                    + "BANNERLOGO_" + keyId + vstamp + ".PNG";
                            String bannerType = cursor.getString(cursor.getColumnIndex("type"));
                            String bannerTypeKey = cursor.getString(cursor.getColumnIndex("type_key_id"));

                            bannerList.add(new Banner(keyId, urlLink, location,title, bannerType, bannerTypeKey));
                        }while (cursor.moveToNext());
                    }
                }
            }
            catch (Exception e) {
                // An error here is only logged. The rows read so far are returned, which gives an
                // empty list if the query itself failed.
                e.printStackTrace();
            }
            finally {
                if(cursor != null) cursor.close();
            }
            return bannerList;
        }

        /**
         * Resolves the URL through InternetHelper.getFinalURL, downloads and decodes the image,
         * and writes it as PNG to location. It returns true only when the file was written.
         */
        private boolean downloadImage(String urls, String location){
            HttpURLConnection urlConnection = null;
            try {
                String finalURL = InternetHelper.getFinalURL(urls, 0);
                URL url = new URL(finalURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                // The image is decoded and then re-encoded as PNG before saving. PNG is lossless,
                // so the quality value of 100 has no effect. A response that is no image fails
                // here, before the file is made, so the next load downloads it again.
                bitmap.compress(Bitmap.CompressFormat.PNG,100,outstr);
                byte[] Imagebytes = outstr.toByteArray();
                FileOutputStream out = new FileOutputStream(location);
                out.write(Imagebytes);
                out.close();
                return true;
            }
            catch (Exception e) {
                // Any network, decode or file error returns false. doInBackground only logs that.
                e.printStackTrace();
                return false;
            }
            finally {

                if (urlConnection != null) {
                    // The connection is disconnected on both success and failure.
                    urlConnection.disconnect();
                }
            }
        }
    }
}
