/*
 * Drives the live wallpaper service under Robolectric, with a fake accelerometer added before the
 * service starts. GpuThread renders frames through the service's renderer so the scene, textures,
 * taps and camera tilt can be checked. The remaining tests build single Fish objects from a fixed
 * random seed and compare their per-update steps to test the pull, seek and boost forces.
 */
package com.weldator.fish3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.engine3d.core.Geometry;
import com.engine3d.types.Vector3f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FishLiveWallpaperTest
{
	private SensorManager sensors;
	private Sensor accelerometer;
	private FishLiveWallpaper wallpaper;

	@Before
	public void start()
	{
		sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor must be registered before setupService so the service can find it.
		shadowOf(sensors).addSensor(accelerometer);
		wallpaper = Robolectric.setupService(FishLiveWallpaper.class);
	}

	@Test
	public void runsAsTheSystemRunsIt()
	{
		// Background 2 is the boat floor, checked below.
		PreferenceManager.getDefaultSharedPreferences(wallpaper).edit().putInt("background", 2).commit();
		final BaseWallpaperEngine engine = (BaseWallpaperEngine)wallpaper.onCreateEngine();
		DisplayMetrics screen = wallpaper.getResources().getDisplayMetrics();
		GpuThread gpu = new GpuThread(ReflectionHelpers.getField(wallpaper, "renderer"), wallpaper.scene,
				screen.widthPixels, screen.heightPixels);
		gpu.frames(1);
		// One backdrop plus the default 8 fish.
		assertEquals(1 + 8, wallpaper.scene.numChildren());
		Geometry backdrop = (Geometry)wallpaper.scene.a(0);
		assertEquals("sea_floor", backdrop.textures().get(0).id);
		assertEquals(color(R.drawable.seafloor_boat), seaFloor());
		assertNotNull(((Geometry)wallpaper.scene.a(1)).getChildByName("tail"));
		float turn = backdrop.rotation().y;
		gpu.frames(1);
		// The backdrop turns 0.1 per frame.
		assertEquals(turn + 0.1f, backdrop.rotation().y, 1e-4f);

		final int[] water = gpu.pixelOnWater();
		float[] speedUps = gpu.speedUps(() -> engine.onTouchEvent(GpuThread.down(water)), water);
		// Tapping water must leave every fish checked here under 3.5 times its speed.
		for(int i = 1; i < speedUps.length; i++)
			assertTrue(speedUps[i] < 3.5f);
		final int[] touch = gpu.pixelOnFish(backdrop);
		speedUps = gpu.speedUps(() -> engine.onTouchEvent(GpuThread.down(touch)), touch);
		// Tapping a fish makes the picked one about five times faster. A tap leaves no drag in
		// progress.
		assertEquals(5, speedUps[gpu.picked], 0.5f);
		assertNull(wallpaper.dragStart);

		tilt(-2, 4);
		gpu.frames(1);
		// The tilt x of -2 gives 8 × 2 / g, about 1.63, for the camera's x.
		assertEquals(8 * 2 / SensorManager.STANDARD_GRAVITY, wallpaper.scene.camera().position.x, 1e-4f);
		assertEquals(1.44f, wallpaper.scene.camera().position.y, 1e-4f);

		// Back from the settings screen, the surface returns with an unknown background: fog
		PreferenceManager.getDefaultSharedPreferences(wallpaper).edit().putInt("background", 7).commit();
		gpu.renderer.onSurfaceCreated(null, null);
		gpu.frames(1);
		assertEquals(1 + 8, wallpaper.scene.numChildren());
		assertEquals(color(R.drawable.seafloor_fog), seaFloor());

		engine.onDestroy();
		// Destroying the engine must stop its GL thread.
		assertFalse(engine.glThread.isAlive());
	}

	@Test
	public void sensorSettingOffKeepsTheCameraAtRest()
	{
		PreferenceManager.getDefaultSharedPreferences(wallpaper).edit().putBoolean("sensor_suppor", false).commit();
		GpuThread gpu = new GpuThread(ReflectionHelpers.getField(wallpaper, "renderer"), wallpaper.scene, 320, 470);
		gpu.frames(1);
		tilt(-2, 4);
		gpu.frames(1);
		// With the sensor setting off, the same tilt leaves the camera at the origin.
		assertEquals(0, wallpaper.scene.camera().position.x, 1e-4f);
		assertEquals(0, wallpaper.scene.camera().position.y, 1e-4f);
	}

	@Test
	public void pullTurnsAFishBackFromTheShellHardestOnTheCameraSide()
	{
		Vector3f free = secondStep(new Vector3f(0, 0, 0));
		float cruise = free.length();
		// At z = ±4.6, a fish of radius 0.5 reaches 5.1 and so touches the shell.
		Vector3f nearSide = secondStep(new Vector3f(0, 0, 4.6f));
		Vector3f farSide = secondStep(new Vector3f(0, 0, -4.6f));
		// On the near side, the step must swing back by more than one cruise step. On the far
		// side, it must move inward by less than a tenth of one.
		assertTrue(nearSide.z - free.z < -cruise);
		assertTrue(farSide.z - free.z > 0);
		assertTrue(farSide.z - free.z < 0.1f * cruise);
	}

	@Test
	public void seekDrawsAFishTowardsItsTypesTarget()
	{
		Vector3f target = new Vector3f(3, 0, 0);
		Fish homing = fish(new Vector3f(), target);
		Fish free = fish(new Vector3f(), new Vector3f());
		for(int i = 0; i < 60; i++)
		{
			// The homing fish always seeks the target. The other fish's target is reset to its own
			// position each update, so it never seeks.
			wallpaper.targets[0] = target;
			homing.update();
			wallpaper.targets[0] = new Vector3f(free.model.position());
			free.update();
		}
		// Both fish start identically from seed 7, so the gap comes from seeking alone.
		assertTrue(Vector3f.distance(homing.model.position(), target) < Vector3f.distance(free.model.position(), target) - 0.5f);
	}

	@Test
	public void boostMakesAFishFiveTimesFasterThenSlowsDown()
	{
		Fish fish = fish(new Vector3f(), new Vector3f());
		float cruise = step(fish).length();
		fish.boost();
		float boosted = step(fish).length();
		// The step right after boost must be five times the cruise step, within 0.05, and the next
		// step must already be shorter.
		assertEquals(5, boosted / cruise, 0.05f);
		assertTrue(step(fish).length() < boosted);
	}

	private void tilt(float x, float y)
	{
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {x, y, 8}).setTimestamp(SystemClock.uptimeMillis()).build());
	}

	private int seaFloor()
	{
		return wallpaper.textureSource.c().get("sea_floor").getPixel(0, 0);
	}

	private int color(int drawable)
	{
		// Decoded straight from the drawable, for comparison with the floor texture's first pixel.
		return BitmapFactory.decodeResource(wallpaper.getResources(), drawable).getPixel(0, 0);
	}

	/** A fish of type 0 at a place, made from the same random numbers each time, seeking target. */
	private Fish fish(Vector3f at, Vector3f target)
	{
		wallpaper.targets = new Vector3f[] {target};
		// The fixed seed makes every fish built here identical.
		wallpaper.random.setSeed(7);
		Fish fish = new Fish(wallpaper, 0, new Geometry(0, 0), 0.5f);
		// Overrides the random starting place chosen during construction.
		fish.model.position().setAllFrom(at);
		return fish;
	}

	/** The second step of a fish started at a place, seeking where it starts. */
	private Vector3f secondStep(Vector3f at)
	{
		Fish fish = fish(at, new Vector3f(at));
		step(fish);
		return step(fish);
	}

	private static Vector3f step(Fish fish)
	{
		// The step is the position after the update minus the position before it.
		Vector3f step = new Vector3f(fish.model.position());
		step.multiply(-1);
		fish.update();
		step.add(fish.model.position());
		return step;
	}
}
