/*
 * Runs MainActivity under Robolectric with a shadow accelerometer and plays the GPU thread through
 * GpuThread, using the renderer read from k()'s mRenderer field. Each test stores a preference,
 * calls the activity's matching on...Changed method and then draws a frame before it checks the
 * scene. start has already drawn one frame before every test.
 */
package com.weldator.fish3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.engine3d.core.Geometry;
import com.engine3d.core.Node;
import com.engine3d.core.TextureList;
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
public class MainActivityTest
{
	private SensorManager sensors;
	private Sensor accelerometer;
	private MainActivity activity;
	private SharedPreferences preferences;
	private GpuThread gpu;

	@Before
	public void start()
	{
		sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before the activity is built, so the sensor is there when the activity starts.
		shadowOf(sensors).addSensor(accelerometer);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		gpu = new GpuThread(ReflectionHelpers.getField(activity.k(), "mRenderer"), activity.a,
				activity.k().getWidth(), activity.k().getHeight());
		gpu.frames(1);
	}

	@Test
	public void buildsThePreviewAndAnimatesIt()
	{
		// With no fish_count saved there are eight fish, plus child 0, which holds the two texture
		// layers that the flare test reads.
		assertEquals(1 + 8, activity.a.numChildren());
		assertEquals(3, activity.a.camera().position.z, 0);
		assertNotNull(activity.b.c().get("sea_floor"));
		for(int j = 0; j < 32; j++)
			assertNotNull(activity.b.c().get(String.format("sea_flare_%2d", j)));
		Geometry fish = (Geometry)activity.a.a(1);
		Node tail = fish.getChildByName("tail");
		float swing = tail.rotation().y;
		Vector3f position = new Vector3f(fish.position());
		gpu.frames(1);
		assertNotEquals(swing, tail.rotation().y);
		assertNotEquals(position, fish.position());
	}

	@Test
	public void aNewSurfaceKeepsTheFishAndTheirOneSensorListener()
	{
		Node fish = activity.a.a(1);
		int listeners = shadowOf(sensors).getListeners().size();
		// A second onSurfaceCreated must keep the same fish node and must not register another
		// sensor listener.
		gpu.renderer.onSurfaceCreated(null, null);
		gpu.frames(1);
		assertEquals(1 + 8, activity.a.numChildren());
		assertSame(fish, activity.a.a(1));
		assertEquals(listeners, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void tiltPansTheCameraWithinTheClampAndRestsWithTheSensorOff()
	{
		tilt(20, -20);
		gpu.frames(40);
		// Forty frames let the pan settle; the expected values are checked within 1e-4.
		assertEquals(-3.6f, activity.a.camera().position.x, 1e-4f);
		assertEquals(1.44f, activity.a.camera().position.y, 1e-4f);

		// The key is "sensor_suppor", the same key the settings page writes.
		preferences.edit().putBoolean("sensor_suppor", false).commit();
		activity.onSensorSettingChanged();
		// One frame applies the setting before the second tilt.
		gpu.frames(1);
		tilt(20, -20);
		gpu.frames(40);
		assertEquals(0, activity.a.camera().position.x, 1e-4f);
		assertEquals(0, activity.a.camera().position.y, 1e-4f);
	}

	@Test
	public void fishCountFollowsTheSettingOldestFirst()
	{
		Node newest = activity.a.a(8);
		preferences.edit().putInt("fish_count", 3).commit();
		activity.onFishCountChanged();
		gpu.frames(1);
		assertEquals(1 + 3, activity.a.numChildren());
		// The node that was last among eight children is last among three, so the oldest fish go
		// first.
		assertSame(newest, activity.a.a(3));

		preferences.edit().putInt("fish_count", 10).commit();
		activity.onFishCountChanged();
		gpu.frames(1);
		assertEquals(1 + 10, activity.a.numChildren());
	}

	@Test
	public void aTapMakesTheFishUnderItDashAndOpenWaterNothing()
	{
		final int[] water = gpu.pixelOnWater();
		float[] speedUps = gpu.speedUps(() -> tap(water), water);
		// Index 0 is the child that pixelOnFish skips; a tap on open water must leave every fish
		// below 3.5 times its speed.
		for(int i = 1; i < speedUps.length; i++)
			assertTrue(speedUps[i] < 3.5f);

		final int[] onFish = gpu.pixelOnFish(activity.a.a(0));
		speedUps = gpu.speedUps(() -> tap(onFish), onFish);
		// The picked fish is expected to move about five times as far as in the frame before,
		// within 0.5.
		assertEquals(5, speedUps[gpu.picked], 0.5f);
	}

	@Test
	public void flareStepsByTwoEverySecondFrameAndWraps()
	{
		TextureList layers = ((Geometry)activity.a.a(0)).textures();
		int flare = flare(layers);
		int frames = 0;
		for(int changes = 0; changes < 20; )
		{
			gpu.frames(1);
			frames++;
			assertEquals(2, layers.size());
			if(flare(layers) != flare)
			{
				// frames counts from the last change, so every change, the first included, must
				// come exactly two frames after the one before.
				assertEquals(2, frames);
				// Steps by two and wraps to 0 once it would reach 32, so 30 goes to 0; the 20
				// changes cover 40 frames.
				assertEquals(flare + 2 >= 32 ? 0 : flare + 2, flare(layers));
				flare = flare(layers);
				frames = 0;
				changes++;
			}
		}
	}

	@Test
	public void backgroundSettingPicksTheSeaFloorAndFallsBackToFog()
	{
		preferences.edit().putInt("background", 3).commit();
		activity.onBackgroundChanged();
		gpu.frames(1);
		// Only the top-left pixel is compared. Background 3 gives the bright floor, and 7 below
		// falls back to fog.
		assertEquals(color(R.drawable.seafloor_bright), activity.b.c().get("sea_floor").getPixel(0, 0));

		preferences.edit().putInt("background", 7).commit();
		activity.onBackgroundChanged();
		gpu.frames(1);
		assertEquals(color(R.drawable.seafloor_fog), activity.b.c().get("sea_floor").getPixel(0, 0));
	}

	private void tilt(float x, float y)
	{
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {x, y, 0}).setTimestamp(SystemClock.uptimeMillis()).build());
	}

	private void tap(int[] pixel)
	{
		// Only ACTION_DOWN is sent; no up event follows.
		activity.k().dispatchTouchEvent(GpuThread.down(pixel));
	}

	private static int flare(TextureList layers)
	{
		// Strips the "sea_flare_" prefix and the padding space before parsing, so "sea_flare_ 6"
		// gives 6.
		return Integer.parseInt(layers.get(1).id.substring("sea_flare_".length()).trim());
	}

	private int color(int drawable)
	{
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
	}
}
