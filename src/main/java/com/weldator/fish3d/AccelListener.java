/*
 * Copies accelerometer readings into the activity's tiltX and tiltY fields, in units of standard
 * gravity, or pins them to a resting tilt while the activity's sensorEnabled flag is off.
 */
package com.weldator.fish3d;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

class AccelListener
    implements SensorListener
{

    AccelListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(int sensor, float values[])
    {
        synchronized(this)
        {
            if(sensor == SensorManager.SENSOR_ACCELEROMETER)
            {
                if(activity.sensorEnabled)
                {
                    activity.tiltX = values[0] / SensorManager.STANDARD_GRAVITY;
                    activity.tiltY = values[1] / SensorManager.STANDARD_GRAVITY;
                } else
                {
                    activity.tiltX = 0.0F;
                    // This is the same rest value as MainActivity's originY, so the smoothed
                    // camera offset settles back to zero.
                    activity.tiltY = -0.6118297F;
                }
            }
        }
    }

    final MainActivity activity;
}
