package com.a.f;

import java.util.ArrayList;

/**
 * Stand-in for the 3D engine's texture layer on a geometry: the managed texture's id, its scroll
 * offset d, and its texture environment settings f.
 */
public class p
{
	public final String id;
	public float d;
	public final ArrayList f = new ArrayList();

	public p(String id)
	{
		this.id = id;
		f.add(new o(8704, 8448));
	}
}
