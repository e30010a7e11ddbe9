package com.netease.yq.common.adsdk.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Twist to open: adds up the phone's turn from the gyroscope; the progress callback hears the
 * turn in percent of the threshold, and reaching the threshold clicks the ad once.
 */
public class GovFusionRotationController extends BaseShakeController {
    static final int DEFAULT_THRESHOLD_DEGREES = 35;

    private int rotateThreshold = DEFAULT_THRESHOLD_DEGREES;
    private OnRotateProgressCallback progressCallback;
    private double turnedDegrees;
    private long lastEventNanos;
    private boolean fired;

    public GovFusionRotationController(Context context) {
        super(context);
    }

    public void setRotateThreshold(int degrees) {
        if (degrees > 0) {
            rotateThreshold = degrees;
        }
    }

    public void setProgressCallback(OnRotateProgressCallback callback) {
        progressCallback = callback;
    }

    @Override
    protected int sensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (fired || event.values == null || event.values.length < 3) {
            return;
        }
        if (lastEventNanos != 0) {
            double seconds = (event.timestamp - lastEventNanos) / 1e9;
            double rate = Math.max(Math.abs(event.values[1]), Math.abs(event.values[2]));
            turnedDegrees += Math.toDegrees(rate * seconds);
        }
        lastEventNanos = event.timestamp;
        int progress = (int) Math.min(100, turnedDegrees * 100 / rotateThreshold);
        if (progressCallback != null) {
            progressCallback.onProgress(progress);
        }
        if (progress >= 100) {
            fired = true;
            stop();
            fire();
        }
    }
}
