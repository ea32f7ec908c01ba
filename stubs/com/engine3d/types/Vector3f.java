package com.engine3d.types;

/**
 * Stand-in for the 3D engine's vector: three floats with the arithmetic the fish code uses.
 */
public class Vector3f
{
	public float x;
	public float y;
	public float z;

	public Vector3f()
	{
	}

	public Vector3f(float x, float y, float z)
	{
		setAll(x, y, z);
	}

	public Vector3f(Vector3f v)
	{
		setAllFrom(v);
	}

	public void setAll(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setAllFrom(Vector3f v)
	{
		setAll(v.x, v.y, v.z);
	}

	public void add(Vector3f v)
	{
		setAll(x + v.x, y + v.y, z + v.z);
	}

	public void subtract(Vector3f v)
	{
		setAll(x - v.x, y - v.y, z - v.z);
	}

	public void multiply(float f)
	{
		setAll(x * f, y * f, z * f);
	}

	public float length()
	{
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	/** Scales to length 1; a zero vector stays zero. */
	public void normalize()
	{
		float length = length();
		if(length != 0)
			multiply(1 / length);
	}

	public boolean isZero()
	{
		return x == 0 && y == 0 && z == 0;
	}

	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Vector3f))
			return false;
		Vector3f v = (Vector3f)o;
		return x == v.x && y == v.y && z == v.z;
	}

	@Override
	public int hashCode()
	{
		return Float.floatToIntBits(x) * 961 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
	}

	public static float distance(Vector3f a, Vector3f b)
	{
		Vector3f d = new Vector3f(a);
		d.subtract(b);
		return d.length();
	}

	@Override
	public String toString()
	{
		return String.format("(%.3f, %.3f, %.3f)", x, y, z);
	}
}
