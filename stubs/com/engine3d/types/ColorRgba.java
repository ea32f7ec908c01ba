package com.engine3d.types;

/**
 * Stand-in for the 3D engine's colour: red, green, blue and alpha on a 0..255 scale.
 */
public class ColorRgba
{
	public float r;
	public float g;
	public float b;
	public float alpha;

	public ColorRgba(float r, float g, float b, float alpha)
	{
		a(r, g, b, alpha);
	}

	/** Sets all four channels. */
	public void a(float r, float g, float b, float alpha)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.alpha = alpha;
	}
}
