package com.a.e;

import android.content.res.Resources;

import com.a.ResourceCache;

/** Stand-in for the 3D engine's model loader factory. */
public class w
{
	/**
	 * The loader of type for the raw resource name ("package:raw/name"), with a texture atlas of
	 * its own. Loaders reach the texture manager through com.a.a_2.current(), so shared is not
	 * kept.
	 */
	public static ModelSource a(y type, Resources resources, String name, boolean generateMipMap, com.a.a_2 shared)
	{
		if(type == y.OBJ)
			return new ObjLoader(resources, name, generateMipMap, new ResourceCache(resources));
		return new Ms3dModelLoader(1, resources, name, generateMipMap, new ResourceCache(resources));
	}
}
