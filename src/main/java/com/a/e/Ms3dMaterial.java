/*
 * The constructor sets only the name, so color and textureFile stay null until the loader sets
 * them.
 */
package com.a.e;

import com.engine3d.types.ColorRgba;

/**
 * An MS3D material: its name, the colour its vertices get and the texture file it names.
 */
public class Ms3dMaterial {

	public Ms3dMaterial(Ms3dModelLoader loader, String name) {
		this.name = name;
	}

	public String name;
	public ColorRgba color;
	public String textureFile;
}
