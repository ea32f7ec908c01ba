package com.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the 3D engine's bitmap loader.
 */
public class b_2
{
	/** Decodes the drawable resource id with the shared object's resources. */
	public static Bitmap a(int id, a_2 shared)
	{
		return BitmapFactory.decodeResource(shared.context.getResources(), id);
	}
}
