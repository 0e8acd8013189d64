// Stands in for the camera side of Mobile Vision's CameraSource (play-services-vision-common): there is
// no camera here, so the "camera" looks at the picture named by the system property showcase.camera
// and sends it to the detector as NV21 preview frames, as the device camera would, until stopped. Like the
// device's camera, it does not open without the CAMERA permission.
package com.google.android.gms.vision;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private float fps = 30f;
    private Size previewSize;
    private Thread frames;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        return start();
    }

    /** Starts sending frames of the picture in view to the detector. */
    public synchronized CameraSource start() throws IOException {
        if (frames != null) {
            return this;
        }
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new IOException("The camera does not open without the CAMERA permission");
        }
        String picture = System.getProperty("showcase.camera");
        byte[] bytes = picture == null ? new byte[0] : Files.readAllBytes(Paths.get(picture));
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("No picture in front of the camera: " + picture);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        previewSize = new Size(width, height);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // NV21: the luminance plane, then the interleaved chroma at a quarter resolution (grey here).
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            nv21[i] = (byte) ((((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 150 + (p & 0xff) * 29) >> 8);
        }
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        frames = new Thread(() -> {
            int id = 0;
            while (!Thread.currentThread().isInterrupted()) {
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(nv21), width, height, ImageFormat.NV21)
                        .setId(id++).setTimestampMillis(System.currentTimeMillis()).build());
                try {
                    Thread.sleep((long) (1000 / fps));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "camera-frames");
        frames.start();
        return this;
    }

    public synchronized void stop() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(context, detector);
        }

        public Builder setRequestedFps(float fps) {
            source.fps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
