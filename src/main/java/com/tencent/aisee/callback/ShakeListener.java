package com.tencent.aisee.callback;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer readings into shakes: an acceleration well above gravity, at most one shake
 * a second. Subclasses act in {@link #shake()}.
 */
public abstract class ShakeListener implements SensorEventListener {
    private static final float THRESHOLD = 19f;
    private static final long INTERVAL_MS = 1000;
    private long lastShake;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) < THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastShake < INTERVAL_MS) {
            return;
        }
        lastShake = now;
        shake();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void shake() {
    }
}
