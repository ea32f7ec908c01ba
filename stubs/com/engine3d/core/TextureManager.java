package com.engine3d.core;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Stand-in for the 3D engine's texture manager. There is no GPU to upload to, so each texture is
 * kept as a copy of the bitmap it was given, by id; the caller may recycle its own bitmap.
 */
public class TextureManager
{
	private final HashMap<String, Bitmap> textures = new HashMap<>();

	public void addBitmap(Bitmap bitmap, String id, boolean generateMipMap)
	{
		textures.put(id, bitmap.copy(bitmap.getConfig(), false));
	}

	/** Replaces the texture kept under id. */
	public void b(Bitmap bitmap, String id, boolean generateMipMap)
	{
		addBitmap(bitmap, id, generateMipMap);
	}

	public Bitmap get(String id)
	{
		return textures.get(id);
	}
}
