/*
 * Fills a card with a header, then downloads the session's room map on a worker thread and shows
 * it in a PinView with a pin at the session's location. The order is: show a spinner on the UI
 * thread, download the file into an app-private directory, load it as a PDF when needed, then set
 * the image and pin on the UI thread. The file path is rebuilt the same way at each step, and the
 * worker hands the PDF renderer to the UI step through a field. The header button opens
 * LocationFinderActivity with the same map data. Tapping the map toggles pan and zoom.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalralor.showcase.R;
import com.jalralor.showcase.locationfinder.LocationFinderActivity;
import com.jalralor.showcase.locationfinder.PinView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

/**
 * Card that downloads a room map (image or PDF) and shows the session location on it with a PinView.
 */
public class CustomDetailCardFinderView extends LinearLayout{

    private Context context;
    private PinView pinView;
    /**
     * Set on the worker thread once the PDF loads, then read by the UI runnable that the same
     * thread posts afterwards.
     */
    private PDFRenderer pdfRenderer;
    private ProgressBar progressBar;
    private ImageView lockIcon;
    private TextView lockText;
    private FloatingActionButton centerPinButton;
    private CustomDetailCardHeader customDetailCardHeader;

    public CustomDetailCardFinderView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDetailCardFinderView(Context context,
                                      AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    /**
     * Inflates the views in the layout.
     *
     * @param context
     *           the current context for the view.
     */
    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_location_finder, this, true);
        customDetailCardHeader = findViewById(R.id.cv_finder_header);
        pinView = findViewById(R.id.pin_view);
        progressBar = findViewById(R.id.pb_finder);
        lockIcon = findViewById(R.id.location_finder_lock_icon);
        lockText = findViewById(R.id.location_finder_lock_text);
        centerPinButton = findViewById(R.id.center_pin_button);

    }
    public CustomDetailCardFinderView(Context context,
                                      AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    public void setContent(final Activity activity, final SessionRoomFinderObj sessionRoomFinderObj){
        // One fixed name per type, so each download into this directory replaces the previous file
        // of that type.
        String fileName = (sessionRoomFinderObj.isPdf() ?  "/document.pdf": "/document.png");
        // Captured once and used by the centre button and the ready animation; the header button
        // reads getPinLocation again at click time.
        final PointF pointF = sessionRoomFinderObj.getPinLocation();
        customDetailCardHeader.getHeaderTextView().setText(sessionRoomFinderObj.getLabel());
        customDetailCardHeader.getHeaderImageView().setVisibility(VISIBLE);
        customDetailCardHeader.getHeaderImageButton().setVisibility(VISIBLE);
        Picasso.get().load(R.drawable.dev_mode).into(customDetailCardHeader.getHeaderImageView());
        Picasso.get().load(R.drawable.detail_power_tool_expand).into(customDetailCardHeader.getHeaderImageButton());
        customDetailCardHeader.getHeaderImageButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocationFinderActivity.class);
                intent.putExtra(LocationFinderActivity.ISPDF, sessionRoomFinderObj.isPdf());
                intent.putExtra(LocationFinderActivity.LABEL, sessionRoomFinderObj.getLabel());
                // The PointF is passed as two float extras, x and y.
                intent.putExtra(LocationFinderActivity.POINTFX, sessionRoomFinderObj.getPinLocation().x);
                intent.putExtra(LocationFinderActivity.POINTFY, sessionRoomFinderObj.getPinLocation().y);
                intent.putExtra(LocationFinderActivity.MAPURL, sessionRoomFinderObj.getMapUrl());
                activity.startActivity(intent);
            }
        });
        // Starting state: lock hint hidden, padlock shown as locked.
        lockIcon.setImageResource(R.drawable.padlock_locked);
        lockIcon.setVisibility(GONE);
        lockText.setText("Panning disabled. Click to enable");
        lockText.setVisibility(GONE);
        // Hidden; its listener zooms to scale 0.5 centred on the pin over 1.5 s, and the animation
        // cannot be interrupted.
        centerPinButton.hide();
        centerPinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                        Objects.requireNonNull(pinView.animateScaleAndCenter(0.50f, pointF))
                                .withDuration(1500)
                                .withEasing(PinView.EASE_OUT_QUAD).withInterruptible(false).start();
            }
        });
        // Network and file I/O run off the main thread, since Android throws on network use there.
        // The first step posts the spinner.
        new Thread(new Runnable() {
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(VISIBLE);
                                pinView.setVisibility(GONE);
                            }
                        });
                    String download = sessionRoomFinderObj.getMapUrl();

                    int count;
                    HttpURLConnection urlConnection = null;
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try
                    {
                        // A malformed mapUrl throws MalformedURLException, an IOException, so it
                        // ends in the catch below.
                        URL url = new URL(download);
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();
                        // A status other than 200 is only logged. For a 4xx or 5xx status,
                        // getInputStream throws an IOException, which reaches the catch.
                        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            Log.i("exists1", "error");
                        }
                        is = urlConnection.getInputStream();

                        // getDir with MODE_PRIVATE opens or creates an app-private
                        // directory, prefixed "app_", named after the files directory. The file
                        // path is that directory's path string plus fileName.
                        fos = new FileOutputStream(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE) + fileName);
                        // Copies the response in 4 KB chunks until read returns -1 at end of
                        // stream.
                        byte[] data = new byte[4096];

                        while ((count = is.read(data)) != -1) {
                            fos.write(data, 0, count);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed download leaves no map behind, so the last map downloaded is
                        // not shown with this pin.
                        new File(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE) + fileName).delete();
                    } finally {
                        // Closes each stream that was opened and ignores errors on close. The
                        // connection is released either way.
                        try {
                            if(fos != null)
                                fos.close();
                            if(is != null)
                                is.close();

                        } catch (IOException e) {}
                        if(urlConnection != null)
                            urlConnection.disconnect();

                    }

                    // When the download failed and the file was deleted, FileInputStream throws.
                    // That is logged, so no new document or renderer is made.
                    if(sessionRoomFinderObj.isPdf()){
                        PDDocument document = null;
                        FileInputStream fileInputStream = null;
                        try {
                            fileInputStream = new FileInputStream(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE).getPath() + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (fileInputStream != null) {
                            try {
                                // The document stays open because the renderer draws from it on
                                // the UI thread.
                                document = PDDocument.load(fileInputStream);
                                pdfRenderer = new PDFRenderer(document);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                        // Posted after the download and PDF load are done, so the file and
                        // renderer are in place when this runs.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PinView.resetPins();
                                if (sessionRoomFinderObj.isPdf) {
                                    try {
                                        // Draws page index 0 at 300 DPI on the UI thread. With no
                                        // renderer or no bitmap, no image is set.
                                        Bitmap bitmap = pdfRenderer == null ? null : pdfRenderer.renderImageWithDPI(0, 300);
                                        if(bitmap != null)
                                            pinView.setImage(ImageSource.bitmap(bitmap));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    pinView.setImage(ImageSource.uri(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE).getPath() + fileName));
                                }
                                progressBar.setVisibility(GONE);

                                // The pin is placed before the image is ready; centring on it
                                // waits for onReady.
                                pinView.setPin(pointF, "0", 2);
                                pinView.setVisibility(VISIBLE);
                                pinView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                                    @Override
                                    public void onReady() {
                                        // Once the image is ready, zooms to scale 0.45 centred on
                                        // the pin, with the default duration and no interruption.
                                        Objects.requireNonNull(pinView.animateScaleAndCenter(0.45f, pointF))
                                                .withEasing(PinView.EASE_OUT_QUAD).withInterruptible(false).start();
                                    }

                                    @Override
                                    public void onImageLoaded() {

                                    }

                                    @Override
                                    public void onPreviewLoadError(Exception e) {

                                    }

                                    @Override
                                    public void onImageLoadError(Exception e) {

                                    }

                                    @Override
                                    public void onTileLoadError(Exception e) {

                                    }

                                    @Override
                                    public void onPreviewReleased() {

                                    }
                                });
                                // The map starts locked, so touches reach the click listener below
                                // instead of panning.
                                pinView.setPanEnabled(false);
                                pinView.setZoomEnabled(false);
                                lockIcon.setVisibility(GONE);
                                lockText.setVisibility(GONE);
                                pinView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each tap flips the lock. Locking also re-centres on the
                                        // pin at scale 0.5 over 1.5 s, while unlocking only
                                        // enables gestures.
                                        if(pinView.isPanEnabled()) {
                                            pinView.setPanEnabled(false);
                                            pinView.setZoomEnabled(false);
                                            lockIcon.setImageResource(R.drawable.padlock_locked);
                                            lockText.setText("Panning disabled. Click to enable");
                                            Objects.requireNonNull(pinView.animateScaleAndCenter(0.50f, pointF))
                                                    .withDuration(1500)
                                                    .withEasing(PinView.EASE_OUT_QUAD).withInterruptible(false).start();
                                        }
                                        else {
                                            pinView.setPanEnabled(true);
                                            pinView.setZoomEnabled(true);

                                            lockIcon.setImageResource(R.drawable.padlock_unlocked);
                                            lockText.setText("Panning enabled. Click to disable");
                                        }
                                    }
                                });


                            }

                        });
                    }
                }).start();

    }

    /**
     * Input for setContent. pinLocation must be set, because its x and y are read on click and the
     * point is used as an animation centre. isPdf defaults to false, which selects the PNG path.
     */
    public static class SessionRoomFinderObj {
        private boolean isPdf = false;
        private String mapUrl;
        private String label;
        private PointF pinLocation;


        public boolean isPdf() {
            return isPdf;
        }

        public void setPdf(boolean pdf) {
            isPdf = pdf;
        }

        public String getMapUrl() {
            return mapUrl;
        }

        public void setMapUrl(String mapUrl) {
            this.mapUrl = mapUrl;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public PointF getPinLocation() {
            return pinLocation;
        }

        public void setPinLocation(PointF pinLocation) {
            this.pinLocation = pinLocation;
        }
    }

}
