/*
 * Pairs a material id with a drawable. The id becomes the key of the atlas region, and the name is
 * what getIdentifier resolves when the atlas is built.
 */
package com.a.e;

/**
 * A texture named by an MS3D material: the material's id and the drawable's full name
 * ("package:drawable/name").
 */
public class Ms3dTexture {

	public Ms3dTexture(Ms3dModelLoader loader, String id, String resourceName) {
		this.id = id;
		this.resourceName = resourceName;
	}

	public final String id;
	public final String resourceName;
}
