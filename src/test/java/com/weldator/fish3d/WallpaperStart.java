/*
 * Sets FishLiveWallpaper up as a service and saves background 2 before its engine is made. It then
 * draws frames through GpuThread with the wallpaper's renderer field and the screen's pixel size,
 * printing fish, camera and sea-floor colour. After that it touches a fish through the engine,
 * feeds one accelerometer reading and destroys the engine before the service.
 */
package com.weldator.fish3d;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

import com.engine3d.core.Geometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the live wallpaper as the system does and plays the GPU thread's part, printing what it
 * shows over a few frames. Run it with: mvn -B -q test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart
{
	@Test
	public void start()
	{
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		FishLiveWallpaper wallpaper = Robolectric.setupService(FishLiveWallpaper.class);
		// Written after setupService but before onCreateEngine, so the value is stored when the
		// engine is created.
		PreferenceManager.getDefaultSharedPreferences(wallpaper).edit().putInt("background", 2).commit();
		final WallpaperService.Engine engine = wallpaper.onCreateEngine();
		DisplayMetrics screen = wallpaper.getResources().getDisplayMetrics();
		// Picks use the display's pixel size, since GpuThread gives the renderer that same width
		// and height.
		GpuThread gpu = new GpuThread(ReflectionHelpers.getField(wallpaper, "renderer"), wallpaper.scene,
				screen.widthPixels, screen.heightPixels);
		for(int i = 0; i < 3; i++)
		{
			gpu.frames(1);
			System.out.printf("frame: %d fish, the first at %s, camera at %s%n", wallpaper.scene.numChildren() - 1,
					wallpaper.scene.a(1).position(), wallpaper.scene.camera().position);
		}
		System.out.printf("background 2 (boat): sea floor #%06X, backdrop turned %.1f about y%n",
				wallpaper.textureSource.c().get("sea_floor").getPixel(0, 0) & 0xFFFFFF, wallpaper.scene.a(0).rotation().y);

		final int[] touch = gpu.pixelOnFish(wallpaper.scene.a(0));
		// The touch goes through engine.onTouchEvent rather than through a view.
		float[] speedUps = gpu.speedUps(() -> engine.onTouchEvent(GpuThread.down(touch)), touch);
		System.out.printf("touch on %s at (%d, %d): it swims %.1f times as fast as the frame before%n",
				((Geometry)wallpaper.scene.a(gpu.picked)).getName(), touch[0], touch[1], speedUps[gpu.picked]);

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {-2.0f, 4.0f, 8.0f}).build());
		// One frame is drawn after the reading before the camera is printed.
		gpu.frames(1);
		System.out.printf("accelerometer reads (-2, 4, 8) m/s2: camera at %s%n", wallpaper.scene.camera().position);

		engine.onDestroy();
		wallpaper.onDestroy();
	}
}
