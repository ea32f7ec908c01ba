package com.a.b;

import com.engine3d.core.Camera;
import com.engine3d.core.Geometry;
import com.engine3d.core.Node;
import com.engine3d.types.Vector3f;

import java.util.ArrayList;

/**
 * Stand-in for the 3D engine's scene: its children, camera and lights, and the controller whose
 * a() and b() the renderer calls.
 */
public class p
{
	/** The scene's lights. */
	public static class Lights
	{
		final ArrayList<com.a.f.i> lights = new ArrayList<>();

		public void a(com.a.f.i light)
		{
			lights.add(light);
		}
	}

	final com.a.c.c controller;
	private final ArrayList<Node> children = new ArrayList<>();
	private final Camera camera = new Camera();
	private final Lights lights = new Lights();

	public p(com.a.c.c controller, com.a.a_2 shared)
	{
		this.controller = controller;
	}

	/** Empties the scene before the controller builds it. */
	void reset()
	{
		children.clear();
		lights.lights.clear();
	}

	public void a(Node child)
	{
		children.add(child);
	}

	/** Moves child to index, adding it if it is not in the scene yet. */
	public void a(Node child, int index)
	{
		children.remove(child);
		children.add(index, child);
	}

	public void b(Node child)
	{
		children.remove(child);
	}

	public Node a(int index)
	{
		return children.get(index);
	}

	public int numChildren()
	{
		return children.size();
	}

	public Camera camera()
	{
		return camera;
	}

	public Lights e()
	{
		return lights;
	}

	/**
	 * The children hit by the ray from the camera through pixel (x, y) of a width by height view,
	 * nearest hit first. A child is a sphere of its radius around its position; one around the
	 * camera is hit where the ray leaves it.
	 */
	public Node[] a(int x, int y, int width, int height)
	{
		Vector3f ray = camera.ray(x, y, width, height);
		ArrayList<Node> hits = new ArrayList<>();
		ArrayList<Float> distances = new ArrayList<>();
		for(Node child : children)
		{
			Vector3f toChild = new Vector3f(child.position());
			toChild.subtract(camera.position);
			float along = toChild.x * ray.x + toChild.y * ray.y + toChild.z * ray.z;
			float radius = ((Geometry)child).getRadius();
			float offRay = toChild.length() * toChild.length() - along * along;
			if(offRay > radius * radius)
				continue;
			float half = (float)Math.sqrt(radius * radius - offRay);
			float distance = along - half >= 0 ? along - half : along + half;
			if(distance < 0)
				continue;
			int i = 0;
			while(i < distances.size() && distances.get(i) < distance)
				i++;
			hits.add(i, child);
			distances.add(i, distance);
		}
		return hits.toArray(new Node[0]);
	}
}
