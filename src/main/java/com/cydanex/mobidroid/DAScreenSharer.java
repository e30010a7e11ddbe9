/*
 * Runs screen capture for the remote snapshot link: start() opens this activity, onNewIntent asks
 * the system for capture consent and starts a looper thread, and onActivityResult builds a virtual
 * display that feeds an ImageReader. Each frame that arrives at least FREQUENCY ms after the last
 * dispatch becomes a bitmap, is saved as a JPEG under external files storage, and its path is
 * handed to the connected CrawlerApi. The static projection and sStopped flag are shared across
 * instances, so a live grant is reused. The stop callback releases the display and reader and ends
 * the looper thread.
 */
package com.cydanex.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.cydanex.mobidroid.floatwindow.PermissionUtil;
import com.cydanex.mobidroid.utils.LogUtil;
import com.netease.mobidroid.DAConfig2;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.snapshot.CrawlerApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(21)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DAScreenSharer extends Activity {
    private static final String TAG = "DA.ScreenSharer";
    /**
     * Static so a grant obtained by one instance outlives finish() and is reused by later intents;
     * it stays null until the first successful result.
     */
    public static MediaProjection sMediaProjection;
    /**
     * Minimum gap in milliseconds between dispatched frames, checked by shouldUpdateRemoteScreen.
     */
    private static final long FREQUENCY = 300;
    private static final int REQUEST_CODE = 100;
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    private static final String SCREENCAP_NAME = "da_screencap";
    /**
     * Set only after a grant succeeds and external files storage exists; cacheScreenBitmap builds
     * every screenshot path under it.
     */
    private static String STORE_DIRECTORY;
    private static int IMAGES_PRODUCED;
    /**
     * True after the projection stopped or folder setup failed, which makes onNewIntent ask for a
     * new grant; cleared once the virtual display exists.
     */
    private static boolean sStopped;
    private MediaProjectionManager mProjectionManager;
    private ImageReader mImageReader;
    /**
     * Bound to the looper thread started in onNewIntent; frame and stop callbacks run on it.
     */
    private Handler mHandler;
    private Display mDisplay;
    private VirtualDisplay mVirtualDisplay;
    private int mDensity;
    private int mWidth;
    private int mHeight;
    /**
     * Time of the last dispatch; the initial -1 lets the first frame pass the throttle.
     */
    private long mLastUpdateTime = -1L;

    /**
     * Notifies the listener registered through DAConfig2, if there is one, that capture is
     * granted.
     */
    private void callBusinessCallback() {
        DATracker.OnScreenShotGrantListener businessListener = DAConfig2.getInstance().getScreenShotListener();
        if (businessListener != null) {
            businessListener.onGrant();
        }
    }

    /**
     * Starts the CrawlerApi only when it exists and is connected; otherwise a grant triggers
     * nothing here.
     */
    private void callOnGrantSuccessCallback() {
        CrawlerApi vTrack = DATracker.getInstance().getVTrack();
        if (vTrack != null && vTrack.isConnected()) {
            vTrack.start();
        }
    }

    /**
     * Uses the real display size, including system bars, so frames cover the whole screen; the
     * reader holds one image at a time, and its 4-byte pixels are later copied straight into an
     * ARGB_8888 bitmap.
     */
    private void createVirtualDisplay() {
        Point size = new Point();
        mDisplay.getRealSize(size);
        mWidth = size.x;
        mHeight = size.y;
        mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 1);
        mVirtualDisplay = sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, mWidth, mHeight, mDensity,
                VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, mHandler);
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    }

    private void executePostGrantSuccessCallback() {
        callBusinessCallback();
        callOnGrantSuccessCallback();
    }

    /**
     * NEW_TASK lets the activity start from a context that is not an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DAScreenSharer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getMediaProjection returns null when the user declined, and then no setup happens.
        if (requestCode == REQUEST_CODE) {
            sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            if (sMediaProjection != null) {
                // Capture needs a writable folder; if external files storage is missing or the
                // screenshots folder cannot be made, the new projection is stopped at once and
                // sStopped is set so the next intent asks again.
                File externalFilesDir = getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    STORE_DIRECTORY = externalFilesDir.getAbsolutePath() + "/screenshots";
                    File storeDirectory = new File(STORE_DIRECTORY);
                    if (!storeDirectory.exists()) {
                        boolean success = storeDirectory.mkdirs();
                        if (!success) {
                            sStopped = true; // We failed to create the directory
                            sMediaProjection.stop();
                            LogUtil.logError(TAG, "failed to create file storage directory.");
                            return;
                        }
                    }
                } else {
                    sStopped = true;
                    sMediaProjection.stop();
                    LogUtil.logError(TAG, "failed to create file storage directory, getExternalFilesDir is null.");
                    return;
                }

                // display metrics
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                mDensity = metrics.densityDpi;
                mDisplay = getWindowManager().getDefaultDisplay();

                // create virtual display depending on device width / height
                createVirtualDisplay();
                sStopped = false;

                // register media projection stop callback
                sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
                // The activity only hosts the consent screen, so it closes before listeners are
                // told; the projection keeps running through the static field.
                finish();
                executePostGrantSuccessCallback();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da_activity_main);
        // When PermissionUtil reports no permission, a dialog about the request is shown;
        // otherwise the floating button appears at once.
        if (!PermissionUtil.hasPermission(getApplicationContext())) {
            Dialogs.showRequestPermissionInfo(this);

        } else {
            DATracker.getInstance().showFloatActionButton();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new grant is requested only when none exists or the last one stopped; a live
        // projection just reruns the post-grant callbacks.
        if (sMediaProjection == null || sStopped) {
            mProjectionManager = (MediaProjectionManager) getSystemService
                    (Context.MEDIA_PROJECTION_SERVICE);

            // start capture handling thread
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    mHandler = new Handler();
                    Looper.loop();
                }
            }.start();
            startProjection();

        } else {
            // projection already granted and running
            finish();
            executePostGrantSuccessCallback();
        }
    }

    private void startProjection() {
        // Opens the system consent screen; the answer comes back through onActivityResult under
        // REQUEST_CODE.
        Intent intent = mProjectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void stopProjection() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sMediaProjection != null) {
                    sMediaProjection.stop();
                }
            }
        });
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

        /**
         * It is your responsibility to close the Image to free up any resources held by this Image.
         */
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The reader allows one image, so closing it in finally frees the slot; a frame left
            // open would make later acquires fail. Frames inside the throttle window are still
            // acquired and closed so the reader keeps moving.
            Image image = null;
            try {
                image = reader.acquireLatestImage();
                if (shouldUpdateRemoteScreen()) {
                    if (image != null) {
                        String cachePath = cacheScreenBitmap(extractBitmapFromImage(image));
                        dispatchScreenCache(cachePath);
                        LogUtil.logVerbose(TAG, "Screen captured and dispatched.");
                    }
                }
            } catch (Exception e) {
                // A failure in conversion or writing is logged and the frame dropped; the listener
                // stays registered.
                LogUtil.logWarn(TAG, "Error onImageAvailable ", e);
            } finally {
                if (image != null) {
                    image.close();
                }
            }
        }

        private boolean shouldUpdateRemoteScreen() {
            // Example: last dispatch at 1000 ms and a frame at 1250 gives 250 < 300, so it is
            // skipped; a frame at 1300 passes.
            return System.currentTimeMillis() - mLastUpdateTime >= FREQUENCY;
        }

        private Bitmap extractBitmapFromImage(@NonNull Image image) {
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image: with width 1080, pixelStride 4 and rowStride 4352,
            // padding is 32 bytes, so the bitmap is 1080 + 8 = 1088 pixels wide to take the buffer
            // row by row; the extra columns stay in the saved image.
            int rowPadding = rowStride - pixelStride * mWidth;
            // create bitmap
            Bitmap bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        }

        /**
         * Writes a full-quality JPEG; a false return from compress becomes an
         * IllegalStateException, which onImageAvailable catches. The stream is closed and the
         * bitmap recycled in finally whether or not writing worked, so the bitmap cannot be used
         * afterwards.
         */
        private String cacheScreenBitmap(@NonNull Bitmap bitmap) throws FileNotFoundException {
            String screenPath = STORE_DIRECTORY + "/myscreen_" + IMAGES_PRODUCED + ".jpg";
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(screenPath);
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IllegalStateException("failed to write screenshot " + screenPath);
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            return screenPath;
        }

        private boolean canDispatch() {
            CrawlerApi vTrack = DATracker.getInstance().getVTrack();
            return vTrack != null && vTrack.isConnected();
        }

        private void dispatchScreenCache(String screenCachePath) {
            // The throttle clock resets even when nothing is sent because the link is down, so
            // conversion and writing still happen at most once per FREQUENCY.
            mLastUpdateTime = System.currentTimeMillis();
            CrawlerApi vTrack = DATracker.getInstance().getVTrack();
            if (canDispatch()) {
                vTrack.requestScreenshot(screenCachePath);
            }
        }
    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            LogUtil.logError(TAG, "stopping projection.");
            // Teardown is posted to mHandler's thread, the one delivering frames, so it cannot run
            // in the middle of a frame callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sStopped = true;
                    if (mVirtualDisplay != null) mVirtualDisplay.release();
                    // The listener is removed before the reader closes so no callback reaches a
                    // closed reader.
                    if (mImageReader != null) mImageReader.setOnImageAvailableListener(null, null);
                    if (mImageReader != null) mImageReader.close();

                    sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                    // This runnable runs on mHandler's thread, so quitSafely lets queued messages
                    // finish and then ends that capture thread.
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }
}
