/*
 * ViewPager that ignores user touches until setScanScroll(true) is called. While the flag is
 * false, both touch hooks return false without calling the base, so swipes never turn pages and
 * only setCurrentItem calls do. The other overrides call straight through.
 */
package com.weldator.fish3d;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class ScanViewPager extends ViewPager {
	private boolean scanScrollEnabled;

	public ScanViewPager(final Context context) {
		super(context);
		scanScrollEnabled = false;
	}

	@Override
	public void setCurrentItem(final int index, final boolean flag) {
		super.setCurrentItem(index, flag);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (scanScrollEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		// Returning false also leaves the gesture to child views.
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (scanScrollEnabled) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public void scrollTo(final int x, final int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(final int item) {
		super.setCurrentItem(item);
	}

	public void setScanScroll(final boolean enabled) {
		scanScrollEnabled = enabled;
	}
}
