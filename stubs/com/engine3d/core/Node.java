package com.engine3d.core;

import com.engine3d.types.Vector3f;

/**
 * Stand-in for the 3D engine's scene node: position, rotation in degrees about each axis, and
 * scale z().
 */
public class Node
{
	private final Vector3f position = new Vector3f();
	private final Vector3f rotation = new Vector3f();
	private final Vector3f scale = new Vector3f(1, 1, 1);

	public Vector3f position()
	{
		return position;
	}

	public Vector3f rotation()
	{
		return rotation;
	}

	public Vector3f z()
	{
		return scale;
	}

	void copyTransform(Node to)
	{
		to.position.setAllFrom(position);
		to.rotation.setAllFrom(rotation);
		to.scale.setAllFrom(scale);
	}
}
