package com.engine3d.core;

import android.opengl.Matrix;

/**
 * Stand-in for the 3D engine's rotation: a 4x4 matrix that successive rotations are multiplied
 * into.
 */
public class Rotation
{
	private final float[] matrix = new float[16];

	public Rotation()
	{
		Matrix.setIdentityM(matrix, 0);
	}

	/** Rotates by angle degrees about the axis (x, y, z). */
	public void rotate(float angle, float x, float y, float z)
	{
		Matrix.rotateM(matrix, 0, angle, x, y, z);
	}

	public void getMatrix(float[] m, int offset)
	{
		System.arraycopy(matrix, 0, m, offset, 16);
	}
}
