package com.engine3d.core;

import com.a.f.p;

import java.util.ArrayList;

/**
 * Stand-in for the 3D engine's list of texture layers on a geometry. Each layer names a texture
 * that the texture manager keeps by id.
 */
public class TextureList
{
	private final ArrayList<p> layers = new ArrayList<>();

	/** Adds a layer for a texture already handed to the shared object's texture manager. */
	public p add(String id, com.a.a_2 shared)
	{
		p layer = new p(id);
		layers.add(layer);
		return layer;
	}

	/** Removes a layer. */
	public void a(p layer)
	{
		layers.remove(layer);
	}

	public int size()
	{
		return layers.size();
	}

	public p get(int i)
	{
		return layers.get(i);
	}

	TextureList copy()
	{
		TextureList copy = new TextureList();
		copy.layers.addAll(layers);
		return copy;
	}
}
