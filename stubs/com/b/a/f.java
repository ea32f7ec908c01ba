package com.b.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: it sends nothing, and logs each call under the tag
 * "Analytics".
 */
public class f
{
	/** An event. */
	public static void a(Context context, String event)
	{
		Log.i("Analytics", "event " + event);
	}

	/** A page comes into view. */
	public static void a(String page)
	{
		Log.i("Analytics", "page start " + page);
	}

	/** A page goes out of view. */
	public static void b(String page)
	{
		Log.i("Analytics", "page end " + page);
	}

	/** The activity resumes. */
	public static void b(Context context)
	{
		Log.i("Analytics", "resume " + context.getClass().getSimpleName());
	}

	/** The activity pauses. */
	public static void a(Context context)
	{
		Log.i("Analytics", "pause " + context.getClass().getSimpleName());
	}
}
