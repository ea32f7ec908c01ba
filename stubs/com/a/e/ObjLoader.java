package com.a.e;

import android.content.res.Resources;

import com.a.ResourceCache;
import com.engine3d.core.Geometry;
import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the 3D engine's OBJ model loader. It reads v, vt, vn and f lines, and o and g lines,
 * each of which starts a named part; other lines are skipped. Faces before any o or g go into a
 * part with no name.
 */
public class ObjLoader extends ModelLoaderBase implements ModelSource
{
	private final ArrayList<Vector3f> positions = new ArrayList<>();
	private final ArrayList<float[]> texCoords = new ArrayList<>();
	private final ArrayList<Vector3f> normals = new ArrayList<>();
	private Part part;

	public ObjLoader(Resources resources, String resourceName, boolean generateMipMap, ResourceCache resourceCache)
	{
		super(resources, resourceName, Boolean.valueOf(generateMipMap), resourceCache);
	}

	/** Reads the raw resource; no such resource loads nothing. */
	@Override
	public void loadResource()
	{
		int id = resources.getIdentifier(resourceName, null, null);
		if(id == 0)
			return;
		try(BufferedReader reader = new BufferedReader(new InputStreamReader(resources.openRawResource(id))))
		{
			String line;
			while((line = reader.readLine()) != null)
				readLine(line.trim().split("\\s+"));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private void readLine(String[] tokens)
	{
		switch(tokens[0])
		{
			case "v":
				positions.add(vector(tokens));
				break;
			case "vt":
				texCoords.add(new float[] {Float.parseFloat(tokens[1]), tokens.length > 2 ? Float.parseFloat(tokens[2]) : 0});
				break;
			case "vn":
				normals.add(vector(tokens));
				break;
			case "o":
			case "g":
				// A part with no faces yet is renamed, so "o name" then "g name" make one part.
				if(part == null || !part.triangles.isEmpty())
					newPart();
				part.name = String.join(" ", Arrays.copyOfRange(tokens, 1, tokens.length));
				break;
			case "f":
				readFace(tokens);
				break;
			default:
				break;
		}
	}

	/** Corners are v, v/vt, v//vn or v/vt/vn; a polygon is split into a fan from its first corner. */
	private void readFace(String[] tokens)
	{
		if(part == null)
			newPart();
		int[][] corners = new int[tokens.length - 1][];
		for(int i = 1; i < tokens.length; i++)
		{
			String[] s = tokens[i].split("/");
			corners[i - 1] = new int[] {
					index(s[0], positions.size()),
					s.length > 1 && !s[1].isEmpty() ? index(s[1], texCoords.size()) : -1,
					s.length > 2 ? index(s[2], normals.size()) : -1};
		}
		for(int i = 2; i < corners.length; i++)
			part.triangles.add(new int[][] {corners[0], corners[i - 1], corners[i]});
	}

	/** Each part becomes a child named after it; each corner is a vertex of its own. */
	@Override
	public Geometry createModel()
	{
		Geometry model = new Geometry(0, 0);
		ColorRgba white = new ColorRgba(255, 255, 255, 255);
		for(Object o : meshes)
		{
			Part p = (Part)o;
			Geometry child = new Geometry(p.triangles.size() * 3, p.triangles.size());
			child.setName(p.name);
			for(int[][] triangle : p.triangles)
			{
				int[] face = new int[3];
				for(int k = 0; k < 3; k++)
				{
					int[] c = triangle[k];
					float[] uv = c[1] < 0 ? new float[2] : texCoords.get(c[1]);
					Vector3f normal = c[2] < 0 ? new Vector3f() : normals.get(c[2]);
					face[k] = child.vertices().add(positions.get(c[0]), normal, uv[0], uv[1], white);
				}
				child.faces().add(face);
			}
			model.addChild(child);
		}
		cleanup();
		return model;
	}

	private void newPart()
	{
		part = new Part();
		meshes.add(part);
	}

	private static Vector3f vector(String[] tokens)
	{
		return new Vector3f(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2]), Float.parseFloat(tokens[3]));
	}

	/** A 1-based index, or a negative one counting back from the last item read so far. */
	private static int index(String s, int count)
	{
		int i = Integer.parseInt(s);
		return i < 0 ? count + i : i - 1;
	}

	private static class Part
	{
		String name;
		final ArrayList<int[][]> triangles = new ArrayList<>();
	}
}
