/*
 * Prints what the settings screen and the scene show instead of asserting. After two frames it
 * walks every page, sets five fish on the first and the boat background on the second, and presses
 * each Next button, which brings it back to the first page. It then taps a fish and reports how
 * much it speeds up. Last, it tilts the accelerometer and prints the scene every ten frames.
 */
package com.weldator.fish3d;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.engine3d.core.Geometry;
import com.engine3d.core.TextureList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the settings screen as the launcher does and plays the GPU thread's part, printing what
 * the screen shows over a few frames. Run it with: mvn -B -q test -Dtest=SettingsScreenStart
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenStart
{
	private MainActivity activity;
	private GpuThread gpu;

	@Test
	public void start()
	{
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		gpu = new GpuThread(ReflectionHelpers.getField(activity.k(), "mRenderer"), activity.a,
				activity.k().getWidth(), activity.k().getHeight());
		frames(2);

		// The pager is the activity's own, read from its viewPager field.
		ScanViewPager pager = (ScanViewPager)ReflectionHelpers.getField(activity, "viewPager");
		for(int i = 0; i < pager.getAdapter().getCount(); i++)
		{
			// page() asks the pager each time, because Next changes which page is shown.
			View page = page(pager);
			System.out.println("page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ": " + texts(page));
			if(i == 0)
			{
				((SeekBar)page.findViewById(R.id.fish_count_bar)).setProgress(4);
				System.out.println("  fish count set on the page: " + texts(page));
				frames(1);
			}
			if(i == 1)
			{
				((RadioButton)page.findViewById(R.id.background_boat)).setChecked(true);
				frames(1);
				System.out.printf("  boat chosen: the sea floor texture is now #%06X%n",
						activity.b.c().get("sea_floor").getPixel(0, 0) & 0xFFFFFF);
			}
			page.findViewById(R.id.next_button).performClick();
			// Runs what the click posted to the main looper, so the pager has moved before the
			// next page is looked up.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("back on page " + (pager.getCurrentItem() + 1));

		// Child 0 is skipped, so the tap lands on a fish.
		final int[] tap = gpu.pixelOnFish(activity.a.a(0));
		float[] speedUps = gpu.speedUps(() -> activity.k().dispatchTouchEvent(GpuThread.down(tap)), tap);
		System.out.printf("tap on %s at (%d, %d): it swims %.1f times as fast as the frame before%n",
				((Geometry)activity.a.a(gpu.picked)).getName(), tap[0], tap[1], speedUps[gpu.picked]);

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {4.9f, 6.0f, 6.0f}).build());
		System.out.println("tilted by 4.9 m/s2 along x, every tenth frame:");
		for(int i = 0; i < 4; i++)
			frames(10);
	}

	/** Draws n frames, then prints the scene. */
	private void frames(int n)
	{
		gpu.frames(n);
		TextureList textures = ((Geometry)activity.a.a(0)).textures();
		StringBuilder names = new StringBuilder();
		for(int i = 0; i < textures.size(); i++)
			names.append(i > 0 ? ", " : "").append('"').append(textures.get(i).id).append('"');
		// numChildren minus one leaves out child 0, whose texture ids are listed.
		System.out.printf("  frame: %d fish, camera at %s, backdrop textures [%s]%n", activity.a.numChildren() - 1,
				activity.a.camera().position, names);
	}

	/** The page the pager shows. */
	private static View page(ScanViewPager pager)
	{
		// The page shown is the child whose left edge equals the current index times the pager's
		// width. This needs the pages laid out side by side; when none matches, it throws.
		for(int i = 0; i < pager.getChildCount(); i++)
			if(pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	private static String texts(View view)
	{
		if(view instanceof ViewGroup)
		{
			StringBuilder texts = new StringBuilder();
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				texts.append(texts.length() > 0 ? " " : "").append(texts(((ViewGroup)view).getChildAt(i)));
			// trim drops a space left at either end by a child with no text; spaces inside remain.
			return texts.toString().trim();
		}
		// TextView also covers buttons and checkboxes, which extend it; other leaf views add
		// nothing.
		return view instanceof TextView ? "[" + ((TextView)view).getText() + "]" : "";
	}
}
