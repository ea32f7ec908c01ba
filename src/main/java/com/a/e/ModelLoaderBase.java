/*
 * Holds the state that subclasses fill while they parse a model; cleanup empties the parsed meshes
 * and materials once they are no longer needed.
 */
package com.a.e;

import android.content.res.Resources;

import com.a.ResourceCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What every model loader holds: the resources and the raw resource's full name
 * ("package:raw/name"), the package textures are looked up in, whether the loaded textures get
 * mipmaps (bitmapName, handed to the texture manager as it is), the texture atlas, and the meshes
 * and materials (by id) parsed so far.
 */
public abstract class ModelLoaderBase {

	public ModelLoaderBase(Resources resources, String resourceName, Boolean generateMipMap, ResourceCache resourceCache) {
		this.resources = resources;
		this.resourceName = resourceName;
		// generateMipMap is unboxed here, so a null Boolean throws NullPointerException.
		this.bitmapName = generateMipMap.booleanValue();
		this.resourceCache = resourceCache;
		// The text before the first colon: "com.weldator.fish3d:raw/aquarium_fish_01_obj" gives
		// "com.weldator.fish3d", and a name with no colon is kept whole.
		packageName = resourceName.split(":")[0];
	}

	/** Lets go of the parsed data once the model is built. */
	protected void cleanup() {
		meshes.clear();
		materials.clear();
	}

	protected final Resources resources;
	protected final String resourceName;
	protected final String packageName;
	protected final boolean bitmapName;
	protected final ResourceCache resourceCache;
	protected final ArrayList meshes = new ArrayList();
	protected final HashMap materials = new HashMap();
}
