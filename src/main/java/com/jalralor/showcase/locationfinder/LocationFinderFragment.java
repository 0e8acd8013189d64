/*
 * Downloads a floor map, either a PDF or a PNG, from a URL into the app's private directory and
 * shows it in a pannable PinView. The view carries one main pin at the given source coordinates
 * plus the pins from SessionPinDropMockData. One background thread started in onViewCreated does
 * the work: it shows the progress bar, streams the download to a fixed file and loads a PDFBox
 * renderer for PDFs. It then hands back to the UI thread to set the image, place the pins and
 * install a tap handler. A single tap near a pin opens its details card, and a tap elsewhere hides
 * it.
 */
package com.jalralor.showcase.locationfinder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalralor.showcase.R;
import com.jalralor.showcase.demo.navc.DemoPinClickView;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardHeader;
import com.jalralor.showcase.utils.AnimationUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationFinderFragment extends BottomNavLinkedFragment {

    /**
     * Host activity, taken in onAttach or, failing that, in onCreate. The worker thread uses it to
     * build file paths and to post work to the UI thread.
     */
    private Activity activity;

    private boolean isPDF;

    private String label;

    /**
     * Boxed so that null means the constructor did not set the values; onCreate uses that to
     * decide whether to read the arguments.
     */
    private Float pointX;

    private Float pointY;

    private String mapURL;

    private PinView pinView;

    private InputStream pdfInputStream;

    /**
     * Set on the worker thread for PDF maps and read on the UI thread when rendering; while it is
     * null, no PDF bitmap is set.
     */
    private PDFRenderer pdfRenderer;

    private ProgressBar progressBar;

    private CustomDetailCardHeader customDetailCardHeader;

    private DemoPinClickView demoPinClickView;

    /**
     * Holds state only within one tap: a tap that hits a pin sets it, and the end of the same tap
     * handler clears it.
     */
    private boolean isPinSelected = false;

    /**
     * Room name of the last tapped pin, or "0" for the main pin.
     */
    private String currentRoomPinned;

    /**
     * Used when the framework recreates the fragment; the fields are then filled from the
     * arguments in onCreate.
     */
    public LocationFinderFragment() {
    }

    /**
     * The values are also kept in the fragment arguments, so a rebuilt fragment reads them back in
     * onCreate.
     */
    public LocationFinderFragment(boolean isPDF, String label, Float pointX, Float pointY, String mapURL) {
        this.isPDF = isPDF;
        this.label = label;
        this.pointX = pointX;
        this.pointY = pointY;
        this.mapURL = mapURL;
        Bundle args = new Bundle();
        args.putBoolean("isPDF", isPDF);
        args.putString("label", label);
        args.putFloat("pointX", pointX);
        args.putFloat("pointY", pointY);
        args.putString("mapURL", mapURL);
        setArguments(args);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_v6_location_finder, container, false);

        customDetailCardHeader = rootView.findViewById(R.id.cv_finder_header);
        progressBar = rootView.findViewById(R.id.pb_finder);
        pinView = rootView.findViewById(R.id.pin_view);
        demoPinClickView = rootView.findViewById(R.id.location_finder_cv);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (activity == null) {
            activity = getActivity();
        }
        // Example: after a rotation the fragment is rebuilt through the no-argument constructor,
        // so pointX is null and all five values are read back from the Bundle stored by the other
        // constructor.
        if (pointX == null && getArguments() != null) {
            isPDF = getArguments().getBoolean("isPDF");
            label = getArguments().getString("label");
            pointX = getArguments().getFloat("pointX");
            pointY = getArguments().getFloat("pointY");
            mapURL = getArguments().getString("mapURL");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each map type is written to one fixed file name, so a new download of the same type
        // overwrites the previous one.
        final String filename;

        if (isPDF) {
            filename = "/document.pdf";
        } else {
            filename = "/document.png";
        }

        pinView.setPanEnabled(true);

        customDetailCardHeader.getHeaderTextView().setText(label);

        new Thread(new Runnable() {
            public void run() {
                // Shows the spinner and hides the map while downloading; the change is posted
                // because this code runs off the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        pinView.setVisibility(View.GONE);
                    }
                });

                HttpURLConnection conn = null;
                FileOutputStream os = null;
                InputStream is = null;

                try {
                    conn = (HttpURLConnection) new URL(mapURL).openConnection();
                    conn.connect();
                    // A status other than 200 is only logged and the read is still attempted; any
                    // IOException from it goes to the catch, which removes the file.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.i("exists1", "error");
                    }

                    is = conn.getInputStream();
                    // Copies the body in 4096-byte chunks to document.pdf or document.png in the
                    // app's private directory; the same path is rebuilt each time it is needed
                    // below.
                    os = new FileOutputStream(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE) + filename);

                    byte[] data = new byte[4096];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        os.write(data, 0, count);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed download leaves no map behind, so the last map downloaded is not
                    // shown in its place.
                    new File(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE) + filename).delete();
                } finally {
                    // Closes both streams and the connection whatever happened; an error while
                    // closing is ignored.
                    try {
                        if (os != null) os.close();
                        if (is != null) is.close();
                    } catch (IOException ignored) {
                    }
                    if (conn != null) conn.disconnect();
                }

                // Runs whether or not the download succeeded. If no file exists at the path, the
                // FileInputStream constructor throws, which is caught and printed, and no renderer
                // is set.
                if (isPDF) {
                    try {
                        pdfInputStream = new FileInputStream(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE).getPath() + filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (pdfInputStream != null) {
                        PDDocument pdfDocument = null;

                        try {
                            // A parse failure is printed and leaves pdfRenderer as it was.
                            pdfDocument = PDDocument.load(pdfInputStream);
                            pdfRenderer = new PDFRenderer(pdfDocument);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPDF) {
                            try {
                                // Renders only the first page, index 0, at 300 DPI; a higher DPI
                                // gives a sharper but larger bitmap.
                                Bitmap bitmap = pdfRenderer == null ? null : pdfRenderer.renderImageWithDPI(0, 300);
                                if (bitmap != null) {
                                    pinView.setImage(ImageSource.bitmap(bitmap));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // PNG maps are handed to the view by file path; no decoding happens
                            // here.
                            pinView.setImage(ImageSource.uri(activity.getDir(activity.getFilesDir().getName(), Context.MODE_PRIVATE).getPath() + filename));
                        }
                        progressBar.setVisibility(View.GONE);

                        // pointX and pointY are in the map's source pixels, the same space the tap
                        // is converted to below.
                        PointF pointF = new PointF(pointX, pointY);
                        pinView.setPin(pointF, "0", 2);

                        // A fresh mock list is built on each load, and the tap handler below reads
                        // this same instance, so the drawn pins and the tap targets match.
                        SessionPinDropMockData sessionPinDropMockData = new SessionPinDropMockData();

                        for(SessionPinDropMockData.Pin pin:sessionPinDropMockData.getListOfPins()){
                            pinView.setPin(pin.getDropPinLocation(), pin.getRoomName(), 1);
                        }

                        pinView.setVisibility(View.VISIBLE);

                        final GestureDetector gestureDetector =
                                new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                                    @Override
                                    public boolean onSingleTapConfirmed(MotionEvent e) {

                                        // Converts the tap from view to source coordinates, so the
                                        // distance test works the same at any pan or zoom.
                                        PointF tap = pinView.viewToSourceCoord(e.getX(), e.getY());
                                        // A hit means the tap lies within 80 source pixels of a
                                        // pin on both axes, so the hit area is a square. Example:
                                        // a tap at (3050, 3100) against room 301 at (3010, 3180)
                                        // gives dx 40 and dy 80; dy is not under 80, so it misses.
                                        double xThreshold = 80;
                                        double yThreshold = 80;

                                        // The main pin is tested first, and the mock pins are
                                        // tried only when it misses.
                                        if (Math.abs(tap.x - pointX) < xThreshold && Math.abs(tap.y - pointY) < yThreshold) {
                                            //pin present
                                            pinView.setPin(pointF, "0", 2);

                                            AnimationUtils.enterFromBottom(demoPinClickView, activity.getApplicationContext());
                                            demoPinClickView.setVisibility(View.VISIBLE);
                                            demoPinClickView.getRoomTextView().setText("ROOM_LABEL");
                                            demoPinClickView.getSessionCountTextView().setText("There is 3 Sessions");
                                            demoPinClickView.setContent(activity, "3 Sessions");
                                            currentRoomPinned = "0";
                                            isPinSelected = true;

                                        } else {
                                            // Every mock pin is tested, not just the first hit. A
                                            // tap at (3090, 2980) is in range of both room 303 (dx
                                            // 25, dy 60) and room 302 (dx 25, dy 55). Both are
                                            // re-pinned, and 302, later in the list, sets the card
                                            // text and currentRoomPinned.
                                            for(SessionPinDropMockData.Pin pin:sessionPinDropMockData.getListOfPins()) {

                                                float pinXCoor = pin.getDropPinLocation().x;
                                                float pinYCoor = pin.getDropPinLocation().y;

                                                if (Math.abs(tap.x - pinXCoor) < xThreshold && Math.abs(tap.y - pinYCoor) < yThreshold) {

                                                    AnimationUtils.enterFromBottom(demoPinClickView, activity.getApplicationContext());
                                                    demoPinClickView.setVisibility(View.VISIBLE);
                                                    pinView.setPin(pin.getDropPinLocation(), pin.getRoomName(), 2);
                                                    demoPinClickView.getRoomTextView().setText("ROOM_LABEL");
                                                    demoPinClickView.getSessionCountTextView().setText("There are " + pin.getPopupMessage());
                                                    demoPinClickView.setContent(activity, pin.getPopupMessage());
                                                    currentRoomPinned = pin.getRoomName();
                                                    isPinSelected = true;
                                                }
                                            }
                                        }

                                        // A miss hides the card; a hit leaves it shown and resets
                                        // the flag for the next tap.
                                        if (!isPinSelected) {
                                            demoPinClickView.setVisibility(View.GONE);
                                        } else {
                                            isPinSelected = false;
                                        }

                                        return true;
                                    }
                                });

                        pinView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Every touch is fed to the detector so that single taps can be
                                // recognised.
                                return gestureDetector.onTouchEvent(event);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
