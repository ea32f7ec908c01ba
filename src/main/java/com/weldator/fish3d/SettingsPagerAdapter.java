/*
 * Builds each settings page on demand and fills its control from the default SharedPreferences.
 * The keys are "fish_count", "background" and the key spelled "sensor_suppor", which must match
 * the spelling that readers use. Each control's listener writes the new value back with commit and
 * then calls the matching MainActivity callback. setViewPager must be called before any Next
 * button is pressed, because the click handler uses that pager.
 */
package com.weldator.fish3d;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The three settings pages over the preview: fish count, background and sensor. Each change is
 * saved to the default preferences and reported to the activity. Each page's Next button moves
 * the pager on, and the last page's goes back to the first.
 */
public class SettingsPagerAdapter
	extends PagerAdapter
{

	/**
	 * The activity is the Context for inflating layouts and for preferences, and it receives the
	 * change callbacks.
	 */
	public SettingsPagerAdapter(MainActivity activity)
	{
		this.activity = activity;
	}

	public void setViewPager(ScanViewPager pager)
	{
		this.pager = pager;
	}

	@Override
	public int getCount()
	{
		return PAGE_LAYOUTS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as its key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Inflated without attaching, and then added to the container by hand below, so the pager
		// owns the add and the remove.
		View page = LayoutInflater.from(activity).inflate(PAGE_LAYOUTS[position], container, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Position 0 defaults to 8 fish and position 1 to background 0. Every other position shows
		// the sensor page, defaulting to on.
		if(position == 0)
			bindFishCount(page, prefs.getInt("fish_count", 8));
		else
		if(position == 1)
			bindBackground(page, prefs.getInt("background", 0));
		else
			bindSensor(page, prefs.getBoolean("sensor_suppor", true));
		// Wraps around. With three pages, page 2's button goes to page 0.
		final int next = (position + 1) % PAGE_LAYOUTS.length;
		page.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				pager.setCurrentItem(next);
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Removes the view that instantiateItem added.
		container.removeView((View)object);
	}

	/**
	 * The bar's progress 0..9 stands for 1..10 fish.
	 */
	private void bindFishCount(View page, int count)
	{
		final TextView value = (TextView)page.findViewById(R.id.fish_count_value);
		SeekBar bar = (SeekBar)page.findViewById(R.id.fish_count_bar);
		value.setText(String.valueOf(count));
		// For example, 8 fish sets progress 7.
		bar.setProgress(count - 1);
		// The listener is attached after setProgress, so filling in the stored value neither saves
		// it nor notifies the activity. The same order is kept on the other two pages.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Called for every step while dragging, so each intermediate count is committed
				// and reported.
				value.setText(String.valueOf(progress + 1));
				editor().putInt("fish_count", progress + 1).commit();
				activity.onFishCountChanged();
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
	}

	private void bindBackground(View page, int background)
	{
		RadioGroup group = (RadioGroup)page.findViewById(R.id.background_group);
		// The stored value must be 0..3. Any other value makes this lookup throw.
		group.check(BACKGROUND_BUTTONS[background]);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
			{
				// Maps the checked button id back to its index. An id outside the table, such as
				// the -1 of a cleared group, matches nothing and saves nothing.
				for(int i = 0; i < BACKGROUND_BUTTONS.length; i++)
					if(BACKGROUND_BUTTONS[i] == checkedId)
					{
						editor().putInt("background", i).commit();
						activity.onBackgroundChanged();
					}
			}
		});
	}

	private void bindSensor(View page, boolean enabled)
	{
		CheckBox check = (CheckBox)page.findViewById(R.id.sensor_check);
		check.setChecked(enabled);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				editor().putBoolean("sensor_suppor", isChecked).commit();
				activity.onSensorSettingChanged();
			}
		});
	}

	private SharedPreferences.Editor editor()
	{
		// A fresh editor on each change. commit writes the value before the activity callback
		// runs.
		return PreferenceManager.getDefaultSharedPreferences(activity).edit();
	}

	/**
	 * The array index equals the pager position tested in instantiateItem.
	 */
	private static final int PAGE_LAYOUTS[] = {
		R.layout.page_fish_count, R.layout.page_background, R.layout.page_sensor
	};
	// The radio buttons in the order of the "background" values 0..3: fog, coral, boat, bright.
	private static final int BACKGROUND_BUTTONS[] = {
		R.id.background_fog, R.id.background_coral, R.id.background_boat, R.id.background_bright
	};
	private final MainActivity activity;
	private ScanViewPager pager;
}
