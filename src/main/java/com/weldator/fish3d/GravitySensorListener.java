/*
 * Converts accelerometer readings into tilt values on the wallpaper, in units of standard gravity;
 * for example, values[0] = 4.9 gives a tiltX of about 0.5. When acceleration is disabled, it
 * writes a fixed tilt instead. Other sensor types are ignored, and updates are synchronized on
 * this listener.
 */
package com.weldator.fish3d;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

class GravitySensorListener implements SensorListener {
	final FishLiveWallpaper wallpaper;
	
	GravitySensorListener(FishLiveWallpaper wallpaper) {
		this.wallpaper = wallpaper;
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		synchronized (this) {
			if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
				if (wallpaper.accelEnabled) {
					wallpaper.tiltX = values[0] / SensorManager.STANDARD_GRAVITY;
					wallpaper.tiltY = values[1] / SensorManager.STANDARD_GRAVITY;
				} else {
					wallpaper.tiltX = 0f;
					wallpaper.tiltY = -0.6118297f;
				}
			}
		}
	}

};
