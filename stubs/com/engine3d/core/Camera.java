package com.engine3d.core;

import com.engine3d.types.Vector3f;

/**
 * Stand-in for the 3D engine's camera. It looks from position at the origin, with y up, through
 * the frustum d.
 */
public class Camera
{
	public final Vector3f position = new Vector3f(0, 0, 5);
	public final Frustum d = new Frustum();

	/**
	 * The unit direction of the ray from the camera through pixel (x, y) of a width by height
	 * view.
	 */
	public Vector3f ray(int x, int y, int width, int height)
	{
		float shortSide = Math.min(width, height);
		float halfWidth = d.shortSide / 2 * width / shortSide;
		float halfHeight = d.shortSide / 2 * height / shortSide;
		float right = (2f * x / width - 1) * halfWidth;
		float up = (1 - 2f * y / height) * halfHeight;

		Vector3f forward = new Vector3f(-position.x, -position.y, -position.z);
		forward.normalize();
		Vector3f side = cross(forward, new Vector3f(0, 1, 0));
		side.normalize();
		Vector3f top = cross(side, forward);

		Vector3f ray = new Vector3f(forward);
		ray.multiply(d.near);
		side.multiply(right);
		top.multiply(up);
		ray.add(side);
		ray.add(top);
		ray.normalize();
		return ray;
	}

	private static Vector3f cross(Vector3f a, Vector3f b)
	{
		return new Vector3f(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
}
