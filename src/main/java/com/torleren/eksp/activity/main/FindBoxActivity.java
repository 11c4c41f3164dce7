/*
 * Watches the accelerometer while the screen is in the foreground and, on a strong jolt, shows a
 * toast and vibrates. The listener is registered in onResume and unregistered in onPause, so
 * events arrive only while the screen is visible.
 */
package com.torleren.eksp.activity.main;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.utils.ToastHelper;

public class FindBoxActivity extends BaseActivity implements SensorEventListener {
    private Context context;
    SensorManager sensorManager = null;
    Vibrator vibrator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.eksp_findbox);

        // 获得传感器管理器的实力对象
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 获得振动管理器的实力对象
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int type = sensorEvent.sensor.getType();
        float[] values = sensorEvent.values;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // Fires when any single axis exceeds 17 m/s² in magnitude, about 1.7 times gravity.
            // Example: values (2, 18, 9) trigger it, while (12, 12, 9) does not, even though their
            // combined magnitude is larger. Each qualifying event triggers again, so a sustained
            // shake can repeat the toast and vibration.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
                ToastHelper.getInstance(context).show("寻找蓝牙");
                // Vibrates for 500 ms.
                vibrator.vibrate(500);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(FindBoxActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(FindBoxActivity.this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }
}
