package com.netease.yq.common.adsdk.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to one motion sensor while started and not paused, and turns the gesture that the
 * subclass detects into a click on the ad through its {@link ShakeCallback}.
 */
public abstract class BaseShakeController implements SensorEventListener {
    protected final SensorManager sensorManager;
    protected ShakeCallback callback;
    private boolean started;
    private boolean paused;
    private boolean listening;

    protected BaseShakeController(Context context) {
        sensorManager = context == null ? null
                : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** The sensor type the gesture is read from. */
    protected abstract int sensorType();

    public void setCallback(ShakeCallback callback) {
        this.callback = callback;
    }

    public void setAdvController(ShakeCallback controller) {
        setCallback(controller);
    }

    public void setAdController(ShakeCallback controller) {
        setCallback(controller);
    }

    public void start() {
        started = true;
        onStart();
        updateListening();
    }

    public void stop() {
        started = false;
        updateListening();
    }

    public void pause() {
        paused = true;
        updateListening();
    }

    /** Listens again after a pause; a controller that was never started starts here. */
    public void resume() {
        paused = false;
        if (!started) {
            start();
            return;
        }
        updateListening();
    }

    public boolean isListening() {
        return listening;
    }

    /** Called on each start, before the sensor is listened to. */
    protected void onStart() {
    }

    /** Reports the gesture as a click on the ad. */
    protected void fire() {
        if (callback != null) {
            callback.onAdClick();
        }
    }

    private void updateListening() {
        boolean want = started && !paused;
        if (want == listening || sensorManager == null) {
            return;
        }
        if (want) {
            Sensor sensor = sensorManager.getDefaultSensor(sensorType());
            listening = sensor != null
                    && sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public abstract void onSensorChanged(SensorEvent event);
}
