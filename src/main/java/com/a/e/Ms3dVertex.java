/*
 * Shared by every triangle corner that names this vertex. boneId ranges from -128 to 127, and
 * Skeleton.bind ignores the negative ids.
 */
package com.a.e;

import com.engine3d.types.Vector3f;

/**
 * A vertex of a binary MS3D model: its rest position and the index of the bone that moves it
 * (negative for none).
 */
public class Ms3dVertex {

	public Ms3dVertex(Ms3dModelLoader loader, Vector3f position, byte boneId) {
		this.position = position;
		this.boneId = boneId;
	}

	public final Vector3f position;
	public final byte boneId;
}
