/*
 * A mutable pair with public fields and no arithmetic.
 */
package com.a.f;

/**
 * Two floats, such as a vertex's texture coordinates.
 */
public class Vector2f {

	public Vector2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float x;
	public float y;
}
