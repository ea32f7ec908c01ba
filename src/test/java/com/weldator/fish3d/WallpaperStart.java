package com.weldator.fish3d;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.engine3d.core.Geometry;
import com.engine3d.core.Node;
import com.engine3d.types.Vector3f;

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
		WallpaperService.Engine engine = wallpaper.onCreateEngine();
		DisplayMetrics screen = wallpaper.getResources().getDisplayMetrics();
		GpuThread gpu = new GpuThread(ReflectionHelpers.getField(wallpaper, "renderer"), wallpaper.scene,
				screen.widthPixels, screen.heightPixels);
		for(int i = 0; i < 3; i++)
		{
			gpu.frames(1);
			System.out.printf("frame: %d fish, the first at %s, camera at %s%n", wallpaper.scene.numChildren(),
					wallpaper.scene.a(0).position(), wallpaper.scene.camera().position);
		}

		int[] touch = gpu.pixelOnFish(null);
		Vector3f[] before = gpu.steps();
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, touch[0], touch[1], 0));
		// The touch is picked at the end of the next frame, after the fish have moved
		gpu.frames(1);
		Node fish = gpu.pick(touch);
		int picked = gpu.indexOf(fish);
		Vector3f[] after = gpu.steps();
		System.out.printf("touch on %s at (%d, %d): it swam %.4f a frame before the touch, %.4f a frame after%n",
				((Geometry)fish).getName(), touch[0], touch[1], before[picked].length(), after[picked].length());

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {-2.0f, 4.0f, 8.0f}).setTimestamp(now).build());
		gpu.frames(1);
		System.out.printf("accelerometer reads (-2, 4, 8) m/s2: camera at %s%n", wallpaper.scene.camera().position);

		engine.onDestroy();
		wallpaper.onDestroy();
	}
}
