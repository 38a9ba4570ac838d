/*
 * Registers for accelerometer events between start and stop and turns each reading's y and x
 * components into whole degrees for the listener. The listener is called only while the sensor is
 * started, at game rate.
 */
package com.ralretia.gddrone.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while started and hands the phone's tilt on as degrees, limited to
 * +-60: x is the tilt about the long axis, y about the short one.
 */
public class GravitySensor implements SensorEventListener {

    public interface GravitySensorListener {
        void onSensorEvent(int x, int y);
    }

    private static final int MAX_DEGREE = 60;
    private final SensorManager sensorManager;
    private final GravitySensorListener listener;

    public GravitySensor(Context context, GravitySensorListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[1] is passed first as x and values[0] second as y, so the order is swapped from
        // the sensor's own.
        listener.onSensorEvent(toDegree(event.values[1]), toDegree(event.values[0]));
    }

    private static int toDegree(float g) {
        // Clamping the ratio keeps asin defined when a shake pushes a reading past 1 g. For
        // example, 4.9/9.81 ≈ 0.5 gives 30 degrees, while 10.5 clamps to 1, which gives 90 and
        // then 60.
        double ratio = Math.max(-1, Math.min(1, g / SensorManager.GRAVITY_EARTH));
        int degree = (int) Math.round(Math.toDegrees(Math.asin(ratio)));
        return Math.max(-MAX_DEGREE, Math.min(MAX_DEGREE, degree));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
