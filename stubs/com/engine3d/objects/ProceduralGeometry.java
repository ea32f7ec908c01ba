package com.engine3d.objects;

import com.engine3d.core.Geometry;
import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

/**
 * Stand-in for the 3D engine's flat mesh: a width by height grid in the x-y plane, centred on the
 * origin, of segmentsX by segmentsY cells. Vertex (column c, row r) has index r*(segmentsX+1)+c.
 */
public class ProceduralGeometry extends Geometry
{
	public ProceduralGeometry(float width, float height, int segmentsX, int segmentsY, ColorRgba color)
	{
		super((segmentsX + 1) * (segmentsY + 1), segmentsX * segmentsY * 2);
		for(int r = 0; r <= segmentsY; r++)
			for(int c = 0; c <= segmentsX; c++)
				vertices().add(new Vector3f(width * ((float)c / segmentsX - 0.5f), height * ((float)r / segmentsY - 0.5f), 0),
						new Vector3f(0, 0, 1), (float)c / segmentsX, 1 - (float)r / segmentsY, color);
		for(int r = 0; r < segmentsY; r++)
			for(int c = 0; c < segmentsX; c++)
			{
				int i = r * (segmentsX + 1) + c;
				faces().add(new int[] {i, i + 1, i + segmentsX + 2});
				faces().add(new int[] {i, i + segmentsX + 2, i + segmentsX + 1});
			}
	}
}
