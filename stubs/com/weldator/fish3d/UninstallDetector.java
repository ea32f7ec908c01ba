package com.weldator.fish3d;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the uninstall detection service: it watches nothing, and logs that it was started.
 */
class UninstallDetector
{
	static void init(Context context)
	{
		Log.i("UninstallDetector", "init " + context.getPackageName());
	}
}
