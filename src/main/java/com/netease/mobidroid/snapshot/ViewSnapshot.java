/*
 * Captures a bitmap of each activity's root view and turns it into a copy at a fixed density, with
 * an MD5 fingerprint. SnapshotTask.captureAll first builds one ActivityEntry per activity from its
 * activity provider. captureView then renders each root view, trying the hidden createSnapshot
 * method first and the drawing cache second, and passes the result to CachedBitmap.recreate for
 * scaling and hashing. The constructor only stores the root view list and creates a main-looper
 * Handler, the task and an LRU cache sized by CACHE_SIZE.
 */
package com.netease.mobidroid.snapshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mobidroid.log.DebugLog;
import com.netease.mobidroid.log.LruCache2;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ViewSnapshot {
    private static final String TAG = "SA.Snapshot";

    public ViewSnapshot(List<Object> rootViews) {

        mRootViews = rootViews;

        mHandler = new Handler(Looper.getMainLooper());
        mSnapshotTask = new SnapshotTask();
        mBitmapCache = new LruCache2(CACHE_SIZE);
    }

    /**
     * Per-activity record built by captureAll; scale and cachedBitmap start at 1 and null and are
     * set by captureView once the bitmap is taken.
     */
    private static class ActivityEntry {
        public ActivityEntry(String name, String canonicalName, View rootView) {
            this.activityName = name;
            this.windowName = canonicalName;
            this.rootView = rootView;

            cachedBitmap = null;
            scale = 1f;
        }

        public final String activityName;
        public final String windowName;
        public final View rootView;

        public CachedBitmap cachedBitmap;
        public float scale;
    }

    private final List<Object> mRootViews;

    private final SnapshotTask mSnapshotTask;

    /**
     * Holds one reusable RGB_565 target bitmap plus the uppercase hex MD5 of its PNG encoding;
     * recreate is synchronized so the bitmap and its hash are replaced together.
     */
    private static class CachedBitmap {

        public CachedBitmap() {
            mBitmap = null;
            mImageHash = "";
        }

        /**
         * Reallocates only when there is no bitmap or the requested size differs, so repeated
         * captures of the same size reuse the buffer. If allocation hits OutOfMemoryError, mBitmap
         * becomes null, drawing and hashing are skipped, and mImageHash keeps its previous value.
         */
        public synchronized void recreate(int width, int height, int viewDensity, Bitmap sourceBitmap) {
            if (null == mBitmap || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                Bitmap newBitmap = null;
                try {
                    newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    // ignore
                }
                mBitmap = newBitmap;
                if (null != mBitmap) {
                    mBitmap.setDensity(viewDensity);
                }
            }

            if (null != mBitmap) {
                // The canvas takes the target bitmap's density, which was set to viewDensity, so
                // Android scales the source by the ratio of the two densities while drawing;
                // FILTER_BITMAP_FLAG filters that downscale.
                final Canvas scaledCanvas = new Canvas(mBitmap);
                scaledCanvas.drawBitmap(sourceBitmap, 0, 0, mPaint);

                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // The hash covers the lossless PNG bytes, so identical pixels give identical
                    // hashes from one capture to the next.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    byte[] imageByte = outputStream.toByteArray();
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] imageHash = digest.digest(imageByte);
                    mImageHash = toHex(imageHash);
                } catch (Exception e) {
                    DebugLog.error(TAG, "CachedBitmap.recreate;Create image_hash error=" + e);
                }
            }
        }

        /**
         * Masks each nibble with 0x0F so a negative byte is not sign-extended into the index; e.g.
         * byte 0xA7 (-89) gives 'A' then '7', and a 16-byte MD5 yields 32 characters.
         */
        private String toHex(byte[] md5) {
            String hexString = "";
            for (int i = 0; i < md5.length; i++) {
                hexString += "0123456789ABCDEF".charAt(md5[i] >> 4 & 0x0F);
                hexString += "0123456789ABCDEF".charAt(md5[i] & 0x0F);
            }
            return hexString;
        }
        private Bitmap mBitmap;
        private String mImageHash;
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * call simply runs captureAll; mActivities must be assigned before then, since captureAll
     * dereferences it on entering its loop.
     */
    private static class SnapshotTask implements Callable {
        /**
         * Target density for the scaled output: DENSITY_DEFAULT, the 160 dpi baseline.
         */
        private final int mDensity = DisplayMetrics.DENSITY_DEFAULT;
        private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        private final List<ActivityEntry> mInfos = new ArrayList<>();
        /**
         * One CachedBitmap is shared by every entry, so after captureAll each entry's cachedBitmap
         * refers to the same object, which holds the image of the last activity captured.
         */
        private final CachedBitmap mCachedBitmap = new CachedBitmap();
        private ActivityProvider<Activity> mActivities;

        @Override
        public Object call() throws Exception {
            return captureAll();
        }

        public List<ActivityEntry> captureAll() throws Exception {
            // The returned list is this same field, so clearing it here also changes a list handed
            // out by an earlier call.
            mInfos.clear();

            for (final Activity activity : mActivities.getActivities()) {
                final String activityName = activity.getClass().getCanonicalName();
                String activityTag = null;
                activityTag = activityName;

                final Window window = activity.getWindow();
                final View rootView = window.getDecorView().getRootView();
                final WindowManager windowManager = activity.getWindowManager();
                final Display display = windowManager.getDefaultDisplay();
                display.getMetrics(mDisplayMetrics);

                final ActivityEntry activityEntry = new ActivityEntry(activityName, activityTag, rootView);
                mInfos.add(activityEntry);
            }

            // Capturing starts only after every entry is collected, and runs in the order
            // getActivities returned the activities.
            final int activityCount = mInfos.size();
            for (int i = 0; i < activityCount; i++){
                captureView(mInfos.get(i));
            }

            return mInfos;
        }

        private void captureView(ActivityEntry info) {
            final View rootView = info.rootView;
            Bitmap rawBitmap = null;
            Boolean originalCacheState = null;
            try {
                // Hidden View API; the drawing cache below is the fallback
                Method createSnapshot = View.class.getDeclaredMethod("createSnapshot",
                        Bitmap.Config.class, Integer.TYPE, Boolean.TYPE);
                createSnapshot.setAccessible(true);
                // The arguments are the bitmap config, the background color painted under the
                // view, and a skip-children flag; false draws the whole tree.
                rawBitmap = (Bitmap) createSnapshot.invoke(rootView, Bitmap.Config.RGB_565, Color.WHITE, false);
            } catch (NoSuchMethodException e) {
                DebugLog.info(TAG, "Can't call createSnapshot, will use drawCache", e);
            } catch (IllegalArgumentException e) {
                DebugLog.info(TAG, "Can't call createSnapshot with arguments", e);
            } catch (InvocationTargetException e) {
                DebugLog.error(TAG, "Exception when calling createSnapshot", e);
            } catch (IllegalAccessException e) {
                DebugLog.error(TAG, "Can't access createSnapshot, using drawCache", e);
            } catch (ClassCastException e) {
                DebugLog.error(TAG, "createSnapshot didn't return a bitmap?", e);
            }

            // The drawing cache is used only when reflection produced no bitmap; the view's prior
            // cache flag is recorded first so it can be put back afterwards.
            try {
                if (null == rawBitmap) {
                    originalCacheState = rootView.isDrawingCacheEnabled();
                    rootView.setDrawingCacheEnabled(true);
                    rootView.buildDrawingCache(true);
                    rawBitmap = rootView.getDrawingCache();
                }
            } catch (RuntimeException e) {
                DebugLog.warn(TAG, "Can't take a bitmap snapshot of view " + rootView + ", skipping for now.", e);
            }

            // scale maps the raw bitmap's density to mDensity, and a density of 0 keeps it at 1.
            // Example: a 1080x1920 capture at 480 dpi gives scale 160/480 = 0.333, and
            // (int)(1080*0.333+0.5) = 360 wide by 640 high.
            float scale = 1;
            if (null != rawBitmap) {
                final int bitmapDensity = rawBitmap.getDensity();
                if (bitmapDensity != 0) {
                    scale = (float) mDensity / rawBitmap.getDensity();
                }

                final int rawWidth = rawBitmap.getWidth();
                final int rawHeight = rawBitmap.getHeight();
                final int scaledWidth = (int) (rawBitmap.getWidth() * scale + 0.5);
                final int scaledHeight = (int) (rawBitmap.getHeight() * scale + 0.5);

                // Zero-sized views, or a scale that rounds a side down to 0, skip recreate, so the
                // shared CachedBitmap keeps its previous image.
                if (rawWidth > 0 && rawHeight > 0 && scaledWidth > 0 && scaledHeight > 0) {
                    mCachedBitmap.recreate(scaledWidth, scaledHeight, mDensity, rawBitmap);
                }
            }

            // originalCacheState is non-null only when the drawing-cache path ran; the cache is
            // switched off again only if it was off before.
            if (null != originalCacheState) {
                if (!originalCacheState) {
                    rootView.setDrawingCacheEnabled(false);
                }
            }

            // Set even when capture failed; the entry then has scale 1 and points at the shared
            // bitmap from earlier captures.
            info.scale = scale;
            info.cachedBitmap = mCachedBitmap;
        }
    }

    private static final int CACHE_SIZE = 255;


    private final LruCache2 mBitmapCache;

    private final Handler mHandler;

}
