/*
 * Drives a GLSurfaceView.Renderer by hand on the test thread. The constructor reports a surface of
 * the given size with a null GL, and each frame is one onDrawFrame call. steps and speedUps
 * measure how far each child of scene moves over a frame. Picking passes the same width and height
 * to scene.a, and speedUps leaves the picked child's index in picked.
 */
package com.weldator.fish3d;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.engine3d.core.Node;
import com.engine3d.types.Vector3f;

/**
 * Plays the GPU thread's part under Robolectric, where EGL can't load: creates the surface for the
 * engine's renderer and draws its frames by hand.
 */
class GpuThread
{
	final GLSurfaceView.Renderer renderer;
	final com.a.b.p scene;
	final int width;
	final int height;

	// The scene child the last touch of speedUps hit
	int picked;

	GpuThread(GLSurfaceView.Renderer renderer, com.a.b.p scene, int width, int height)
	{
		this.renderer = renderer;
		this.scene = scene;
		this.width = width;
		this.height = height;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
	}

	void frames(int n)
	{
		for(int i = 0; i < n; i++)
			renderer.onDrawFrame(null);
	}

	/** How far each scene child moves over one frame. */
	Vector3f[] steps()
	{
		// The child count is read before the frame is drawn.
		Vector3f[] steps = new Vector3f[scene.numChildren()];
		for(int i = 0; i < steps.length; i++)
			steps[i] = new Vector3f(scene.a(i).position());
		frames(1);
		for(int i = 0; i < steps.length; i++)
		{
			// Negating the old position and adding the new one gives new minus old: moving from
			// (1, 0, 0) to (1.5, 0, 0) gives a step of (0.5, 0, 0).
			steps[i].multiply(-1);
			steps[i].add(scene.a(i).position());
		}
		return steps;
	}

	/**
	 * Runs touch, a touch at pixel, then returns each scene child's speed over a frame once the
	 * touch is picked, relative to its speed over the frame before.
	 */
	float[] speedUps(Runnable touch, int[] pixel)
	{
		Vector3f[] before = steps();
		touch.run();
		// The touch is picked at the end of the next frame, after the fish have moved
		frames(1);
		picked = indexOf(pick(pixel));
		Vector3f[] after = steps();
		float[] speedUps = new float[before.length];
		for(int i = 0; i < before.length; i++)
			speedUps[i] = after[i].length() / before[i].length();
		return speedUps;
	}

	static MotionEvent down(int[] pixel)
	{
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pixel[0], pixel[1], 0);
	}

	/** The nearest hit at a pixel. */
	Node pick(int[] pixel)
	{
		return scene.a(pixel[0], pixel[1], width, height)[0];
	}

	int indexOf(Node node)
	{
		int i = 0;
		// Compares by identity, so node must be one of scene's children.
		while(scene.a(i) != node)
			i++;
		return i;
	}

	/** A pixel on the top row where the ray hits nothing but the backdrop. */
	int[] pixelOnWater()
	{
		for(int x = 0; ; x += 4)
			if(scene.a(x, 0, width, height).length == 1)
				return new int[] {x, 0};
	}

	/** The pixel nearest the centre of a child, other than skip, that is the nearest hit there. */
	int[] pixelOnFish(Node skip)
	{
		int best[] = null;
		float bestOffRay = Float.MAX_VALUE;
		for(int y = 0; y < height; y += 4)
			for(int x = 0; x < width; x += 4)
			{
				Node hits[] = scene.a(x, y, width, height);
				if(hits.length == 0 || hits[0] == skip)
					continue;
				Vector3f ray = scene.camera().ray(x, y, width, height);
				Vector3f toFish = new Vector3f(hits[0].position());
				toFish.subtract(scene.camera().position);
				float along = toFish.x * ray.x + toFish.y * ray.y + toFish.z * ray.z;
				// |t|² − (t·r)² is the squared distance from the child's position to the ray's
				// line when r has unit length: t = (0, 1, −3) and r = (0, 0, −1) give 10 − 9 = 1.
				float offRay = toFish.length() * toFish.length() - along * along;
				// Strictly less, so on a tie the earlier pixel in the row-by-row scan stays. best
				// is null when every sampled pixel hits nothing or has skip nearest.
				if(offRay < bestOffRay)
				{
					bestOffRay = offRay;
					best = new int[] {x, y};
				}
			}
		return best;
	}
}
