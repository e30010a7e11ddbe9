package jp.co.welvimex.android.epubviewer.libs.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class OrientationUtil {

    private static final String LOG_TAG = "OrientationUtil";

    /**
     * Returns whether accelerometer rotation setting is on. 
     * @param context
     * @return flag of accelerometer rotation
     * 
     */
    public static boolean isAccelerometerRotationEnabled(Context context) {
        try {
            // Any nonzero value counts as on. If the setting is missing, the exception is logged
            // and false is returned.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0;
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
            return false;
        }

    }
    
    /**
     * Returns whether now the orientation is landscape or not
     * @param activity
     * @return flag whether now the orientation is landscape
     */
    public static boolean isLandscape(Activity activity) {
        Configuration conf = activity.getResources().getConfiguration();
        return conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Locks the rotation  according to current orientation.
     * @param lock on/off flag of lock
     * @param activity
     */
    public static void setLockRotation(boolean lock, final Activity activity) {
        if(lock){
            OrientationUtil.lockRotation(activity);
        }else{
            OrientationUtil.unlockRotation(activity);
        }
    }
    
    
    /**
     * Locks the rotation(and orientation) according to current orientation.
     */
    public static void lockRotation(final Activity activity) {
        final Configuration config = activity.getResources().getConfiguration();
        // Every orientation other than landscape, including undefined, is treated as portrait.
        final boolean isPortrait = (config.orientation != Configuration.ORIENTATION_LANDSCAPE);
        LogUtil.d(LOG_TAG," config.orientation =" + config.orientation);

        int toOrientation;
        if (isPortrait) {
            toOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            toOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        /*
         * Get screen orientation
         */
        final int screenRotation = getScreenRotation(activity);

        // -1 means the rotation is unknown. Plain portrait or landscape is then requested, and no
        // reverse orientation is considered.
        if (screenRotation != -1) {

            final int SDK_INT = Build.VERSION.SDK_INT;
            final int reversePortrait;
            final int reverseLandscape;
            // The reverse constants only exist from API 9, so SENSOR and BEHIND are requested
            // instead on older versions.
            if (SDK_INT < 9) { // lower than Gingerbread
                reverseLandscape = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                reversePortrait = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            } else {
                reverseLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                reversePortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }

            LogUtil.d(LOG_TAG, "ScreenRotation=" + screenRotation);

            // Rotation 0 to 3 is 0, 90, 180 and 270 degrees. neutral means the current orientation
            // differs from the orientation shown at rotation 0.
            boolean neutral = false;
            //turn 90 degree or not
            if (!isPortrait && (screenRotation == 0 || screenRotation == 2)) {
                neutral = true;
            }
            if (isPortrait && (screenRotation == 1 || screenRotation == 3)) {
                neutral = true;
            }
            
            // Landscape is reversed at rotation 2 when neutral and at rotation 3 otherwise.
            // Portrait is reversed at rotation 1 when neutral and at rotation 2 otherwise.
            if (!isPortrait) {
                // consider screen rotation
                if (neutral && (screenRotation ==2)) {
                    toOrientation = reverseLandscape;
                } else if (!neutral && (screenRotation ==3)) {
                    toOrientation = reverseLandscape;
                }
            } else {
                // consider screen rotation
                if (neutral && (screenRotation ==1)) {
                    toOrientation = reversePortrait;
                } else if (!neutral && (screenRotation ==2)) {
                    toOrientation = reversePortrait;
                }
            }

        }

        LogUtil.d(LOG_TAG, "LAND=" + !isPortrait + ", ORIENTATION=" + toOrientation);
        // A fixed orientation keeps the screen from following the sensor until unlockRotation() is
        // called.
        activity.setRequestedOrientation(toOrientation);
    }

    /**
     * Unlocks the rotation.
     */
    public static void unlockRotation(final Activity activity) {
        // UNSPECIFIED hands the orientation choice back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Returns the screen rotation.
     * 
     * @param activity The activity
     * @return The screen rotation, or -1 if couldn't get the value.
     */
    private static int getScreenRotation(final Activity activity) {
        final WindowManager manager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

        final Display display = manager.getDefaultDisplay();
        try {
            // getRotation is looked up by reflection. Any failure, whether the method is absent or
            // the call throws, is logged and -1 is returned.
            final Method method = Display.class.getDeclaredMethod("getRotation");
            return ((Integer)method.invoke(display)).intValue();
        } catch (final Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
            return -1;
        }
    }
    
}
