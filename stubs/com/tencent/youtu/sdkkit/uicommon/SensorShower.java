// Stand-in for the Youtu SDK kit's light meter (the SDK is not served by any registry): reports
// the light sensor's lux values while started.
package com.tencent.youtu.sdkkit.uicommon;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorShower implements SensorEventListener {
    public interface OnGetValue {
        void onGetValue(float lux);
    }

    private static final SensorShower INSTANCE = new SensorShower();
    private SensorManager sensorManager;
    private OnGetValue callback;

    public static SensorShower getInstance() {
        return INSTANCE;
    }

    public void start(Context context, OnGetValue onGetValue) {
        stop();
        callback = onGetValue;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (light != null) {
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        callback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (callback != null) {
            callback.onGetValue(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
