/*
 * Builds MainActivity, then a separate ScanViewPager and SettingsPagerAdapter linked both ways, so
 * the Next buttons have a pager to move. Each page is made fresh by instantiateItem inside a
 * throwaway FrameLayout. The activity's private dirty flags are read by reflection to show that
 * the page called back into it.
 */
package com.weldator.fish3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each settings page shows the saved value, writes its own preference in range, tells the activity,
 * and its Next button moves the pager on, from the last page back to the first.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagerAdapterTest
{
	private MainActivity activity;
	private SharedPreferences prefs;
	private ScanViewPager pager;
	private SettingsPagerAdapter adapter;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		pager = new ScanViewPager(activity);
		adapter = new SettingsPagerAdapter(activity);
		pager.setAdapter(adapter);
		adapter.setViewPager(pager);
	}

	private View page(int position)
	{
		return (View)adapter.instantiateItem(new FrameLayout(activity), position);
	}

	// The activity's change flags, which its callbacks set for the next frame.
	private boolean flag(String name) throws Exception
	{
		Field field = MainActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getBoolean(activity);
	}

	@Test
	public void fishCountPageMapsBarToOneToTenFish() throws Exception
	{
		prefs.edit().putInt("fish_count", 3).commit();
		View page = page(0);
		SeekBar bar = (SeekBar)page.findViewById(R.id.fish_count_bar);
		TextView value = (TextView)page.findViewById(R.id.fish_count_value);
		// Progress is the fish count minus one: a saved 3 shows as progress 2, progress 0 writes
		// 1, and the bar's maximum writes 10.
		assertEquals(2, bar.getProgress());
		assertEquals("3", value.getText().toString());
		// Still false, because showing the page wrote nothing.
		assertFalse(flag("fishDirty"));

		bar.setProgress(0);
		assertEquals(1, prefs.getInt("fish_count", -1));
		assertTrue(flag("fishDirty"));
		bar.setProgress(bar.getMax());
		assertEquals(10, prefs.getInt("fish_count", -1));
		assertEquals("10", value.getText().toString());

		page.findViewById(R.id.next_button).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void backgroundPageMapsButtonsToFogCoralBoatBright() throws Exception
	{
		prefs.edit().putInt("background", 3).commit();
		View page = page(1);
		RadioGroup group = (RadioGroup)page.findViewById(R.id.background_group);
		// Bright is value 3 and coral is value 1, in the order fog, coral, boat, bright that the
		// test's name gives.
		assertEquals(R.id.background_bright, group.getCheckedRadioButtonId());
		assertFalse(flag("backgroundDirty"));

		page.findViewById(R.id.background_coral).performClick();
		assertEquals(1, prefs.getInt("background", -1));
		assertTrue(flag("backgroundDirty"));

		page.findViewById(R.id.next_button).performClick();
		// The fresh pager is still on item 0, so Next moves to this page's own position plus one,
		// here 2.
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void sensorPageDefaultsOnAndItsNextWrapsToFirstPage() throws Exception
	{
		View page = page(2);
		CheckBox check = (CheckBox)page.findViewById(R.id.sensor_check);
		// Nothing is saved, so the checkbox shows the default of on.
		assertTrue(check.isChecked());
		assertFalse(flag("settingsDirty"));

		check.performClick();
		assertFalse(prefs.getBoolean("sensor_suppor", true));
		assertTrue(flag("settingsDirty"));

		// The pager starts at 0, so without this move ending on 0 would pass even if Next did
		// nothing.
		pager.setCurrentItem(2);
		page.findViewById(R.id.next_button).performClick();
		assertEquals(0, pager.getCurrentItem());
	}
}
