package com.netease.yq.common.adsdk.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake to open: a shake is an acceleration beyond the speed threshold (m/s² above gravity) or a
 * tilt beyond the angle threshold (degrees from where the phone was when listening began); after
 * the required number of shakes the ad is clicked. Once fired it stops unless it repeats.
 */
public class GovShakeController extends BaseShakeController {
    static final int DEFAULT_SPEED = 15;
    static final int DEFAULT_COUNT = 1;
    /** Shakes further apart than this start the count again. */
    static final long SHAKE_WINDOW_MS = 1500;
    /** Readings within this time of a counted shake belong to it. */
    static final long SHAKE_GAP_MS = 300;

    private int speed = DEFAULT_SPEED;
    private int count = DEFAULT_COUNT;
    private int angle;
    private long delayMs;
    private boolean repeat;
    private long listenFrom;
    private int shakes;
    private long firstShakeAt;
    private long lastShakeAt;
    private float[] startGravity;

    public GovShakeController(Context context) {
        super(context);
    }

    public void setSpeed(int speed) {
        this.speed = speed > 0 ? speed : DEFAULT_SPEED;
    }

    public void setCount(int count) {
        this.count = count > 0 ? count : DEFAULT_COUNT;
    }

    public void setAngle(int angle) {
        this.angle = Math.max(angle, 0);
    }

    public void setShakeSpeed(int speed) {
        setSpeed(speed);
    }

    public void setShakeCount(int count) {
        setCount(count);
    }

    public void setShakeAngle(int angle) {
        setAngle(angle);
    }

    /** Milliseconds after start before shakes count. */
    public void setDelay(long delayMs) {
        this.delayMs = Math.max(delayMs, 0);
    }

    /** Whether it keeps listening after a shake has clicked the ad. */
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /** 0 listens on after each shake (as setRepeat(true)); any other mode stops after one. */
    public void setMode(int mode) {
        setRepeat(mode == 0);
    }

    @Override
    protected int sensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }

    @Override
    protected void onStart() {
        listenFrom = SystemClock.elapsedRealtime() + delayMs;
        resetCount();
    }

    protected void resetCount() {
        shakes = 0;
        firstShakeAt = 0;
        lastShakeAt = 0;
        startGravity = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = SystemClock.elapsedRealtime();
        if (now < listenFrom || event.values == null || event.values.length < 3) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (startGravity == null) {
            startGravity = new float[]{x, y, z};
        }
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        boolean shaken = force > speed || (angle > 0 && tiltFromStart(x, y, z) > angle);
        if (!shaken || now - lastShakeAt < SHAKE_GAP_MS) {
            return;
        }
        if (shakes == 0 || now - firstShakeAt > SHAKE_WINDOW_MS) {
            shakes = 0;
            firstShakeAt = now;
        }
        shakes++;
        lastShakeAt = now;
        if (shakes >= count) {
            resetCount();
            if (!repeat) {
                stop();
            }
            onShake();
        }
    }

    /** Called when the shakes add up; clicks the ad. */
    protected void onShake() {
        fire();
    }

    private double tiltFromStart(float x, float y, float z) {
        double dot = x * startGravity[0] + y * startGravity[1] + z * startGravity[2];
        double norms = Math.sqrt(x * x + y * y + z * z) * Math.sqrt(startGravity[0] * startGravity[0]
                + startGravity[1] * startGravity[1] + startGravity[2] * startGravity[2]);
        if (norms == 0) {
            return 0;
        }
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, dot / norms))));
    }
}
