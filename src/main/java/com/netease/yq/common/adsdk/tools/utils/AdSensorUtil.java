package com.netease.yq.common.adsdk.tools.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Whether the phone has the sensor the twist splash ad reads.
 */
public class AdSensorUtil {
    public static boolean isSensorAvailable(Context context) {
        if (context == null) {
            return false;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }
}
