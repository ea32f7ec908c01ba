package com.engine3d.core;

import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

import java.util.ArrayList;

/**
 * Stand-in for the 3D engine's vertex buffer. Each vertex keeps the position it was loaded with
 * (rest), the position it is drawn at (point), its normal, texture coordinates and colour.
 */
public class VertexBuffer
{
	private final ArrayList<Vector3f> rest = new ArrayList<>();
	private final ArrayList<Vector3f> points = new ArrayList<>();
	private final ArrayList<Vector3f> normals = new ArrayList<>();
	private final ArrayList<float[]> uvs = new ArrayList<>();
	private final ArrayList<ColorRgba> colors = new ArrayList<>();

	/** Adds a vertex and returns its index. */
	public int add(Vector3f point, Vector3f normal, float u, float v, ColorRgba color)
	{
		rest.add(new Vector3f(point));
		points.add(new Vector3f(point));
		normals.add(normal);
		uvs.add(new float[] {u, v});
		colors.add(color);
		return points.size() - 1;
	}

	public int size()
	{
		return points.size();
	}

	public Vector3f rest(int i)
	{
		return rest.get(i);
	}

	public Vector3f point(int i)
	{
		return points.get(i);
	}

	public Vector3f normal(int i)
	{
		return normals.get(i);
	}

	public float[] uv(int i)
	{
		return uvs.get(i);
	}

	public ColorRgba color(int i)
	{
		return colors.get(i);
	}

	/** Moves vertex i off its rest position by d along the z axis, the flat mesh's normal. */
	public void setDisplacement(int i, float d)
	{
		points.get(i).z = rest.get(i).z + d;
	}

	VertexBuffer copy()
	{
		VertexBuffer copy = new VertexBuffer();
		for(int i = 0; i < size(); i++)
		{
			copy.add(rest.get(i), normals.get(i), uvs.get(i)[0], uvs.get(i)[1], colors.get(i));
			copy.points.get(i).setAllFrom(points.get(i));
		}
		return copy;
	}
}
