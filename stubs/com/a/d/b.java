package com.a.d;

import com.engine3d.core.Geometry;
import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

/**
 * Stand-in for the 3D engine's sphere, used as the aquarium's backdrop: columns by rows of
 * vertices on a sphere of the given radius, with normals facing in when inward is set.
 */
public class b extends Geometry
{
	public b(float radius, int columns, int rows, ColorRgba color, boolean inward)
	{
		super((columns + 1) * (rows + 1), columns * rows * 2);
		for(int r = 0; r <= rows; r++)
		{
			double polar = Math.PI * r / rows;
			for(int c = 0; c <= columns; c++)
			{
				double azimuth = 2 * Math.PI * c / columns;
				Vector3f normal = new Vector3f((float)(Math.sin(polar) * Math.cos(azimuth)), (float)Math.cos(polar),
						(float)(Math.sin(polar) * Math.sin(azimuth)));
				Vector3f point = new Vector3f(normal);
				point.multiply(radius);
				if(inward)
					normal.multiply(-1);
				vertices().add(point, normal, (float)c / columns, (float)r / rows, color);
			}
		}
		for(int r = 0; r < rows; r++)
			for(int c = 0; c < columns; c++)
			{
				int i = r * (columns + 1) + c;
				faces().add(new int[] {i, i + columns + 1, i + 1});
				faces().add(new int[] {i + 1, i + columns + 1, i + columns + 2});
			}
		setRadius(radius);
	}
}
