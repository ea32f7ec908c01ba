package com.engine3d.core;

/**
 * Stand-in for the 3D engine's viewing frustum: the length of the near plane's shorter side, and
 * the near and far distances.
 */
public class Frustum
{
	float shortSide = 1;
	float near = 1;
	float far = 100;

	public void a(float shortSide)
	{
		this.shortSide = shortSide;
	}

	public void b(float near)
	{
		this.near = near;
	}

	public void c(float far)
	{
		this.far = far;
	}
}
