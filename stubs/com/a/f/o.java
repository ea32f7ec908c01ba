package com.a.f;

/**
 * Stand-in for the 3D engine's texture environment setting: one GL parameter name and value.
 */
public class o
{
	public int name;
	public int value;

	public o(int name, int value)
	{
		a(name, value);
	}

	/** Sets the parameter, e.g. GL_TEXTURE_ENV_MODE (8704) to GL_MODULATE (8448). */
	public void a(int name, int value)
	{
		this.name = name;
		this.value = value;
	}
}
