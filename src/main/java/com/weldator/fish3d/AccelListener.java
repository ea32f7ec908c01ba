package com.weldator.fish3d;

import android.hardware.SensorListener;

/**
 * Writes accelerometer readings, converted to g, into the activity's tilt fields. With the sensor
 * setting off it writes the resting tilt instead.
 */
class AccelListener
    implements SensorListener
{

    AccelListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public void onAccuracyChanged(int i, int j)
    {
    }

    @Override
    public void onSensorChanged(int i, float values[])
    {
        synchronized(this)
        {
            if(i == 2)
            {
                if(activity.sensorEnabled)
                {
                    activity.tiltX = values[0] / 9.80665F;
                    activity.tiltY = values[1] / 9.80665F;
                } else
                {
                    activity.tiltX = 0.0F;
                    activity.tiltY = -0.6118297F;
                }
            }
        }
    }

    final MainActivity activity;
}
