package com.engine3d.core;

import java.util.ArrayList;

/**
 * Stand-in for the 3D engine's geometry: a node with vertices, triangular faces, texture layers
 * and named child parts. Nothing is drawn, so the drawing flags' setters keep nothing.
 */
public class Geometry extends Node
{
	private String name;
	private float radius;
	private VertexBuffer vertices = new VertexBuffer();
	private final ArrayList<int[]> faces;
	private TextureList textures = new TextureList();
	protected ArrayList<Geometry> children = new ArrayList<>();

	public Geometry(int maxVertices, int maxFaces)
	{
		faces = new ArrayList<>(maxFaces);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setRadius(float radius)
	{
		this.radius = radius;
	}

	public float getRadius()
	{
		return radius;
	}

	public void setEnabled(boolean enabled)
	{
	}

	public void setLightingEnabled(boolean enabled)
	{
	}

	public void setDoubleSided(boolean doubleSided)
	{
	}

	public void setDepthTestEnabled(boolean enabled)
	{
	}

	public void setVertexColorsEnabled(boolean enabled)
	{
	}

	public VertexBuffer vertices()
	{
		return vertices;
	}

	/** Triangles, each three indices into vertices(). */
	public ArrayList<int[]> faces()
	{
		return faces;
	}

	public TextureList textures()
	{
		return textures;
	}

	public void addChild(Geometry child)
	{
		children.add(child);
	}

	public int numChildren()
	{
		return children.size();
	}

	public Geometry getChildAt(int i)
	{
		return children.get(i);
	}

	/** The first part, depth first, whose name equals name; null if none has it. */
	public Geometry getChildByName(String name)
	{
		for(Geometry child : children)
		{
			if(name.equals(child.name))
				return child;
			Geometry found = child.getChildByName(name);
			if(found != null)
				return found;
		}
		return null;
	}

	/** A copy that can be moved and animated on its own: vertices and parts are copied too. */
	public Geometry J()
	{
		Geometry copy = new Geometry(vertices.size(), faces.size());
		copyTransform(copy);
		copy.name = name;
		copy.radius = radius;
		copy.vertices = vertices.copy();
		copy.faces.addAll(faces);
		copy.textures = textures.copy();
		for(Geometry child : children)
			copy.children.add(child.J());
		return copy;
	}
}
