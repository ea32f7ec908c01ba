package com.a.f;

import com.engine3d.types.ColorRgba;

/**
 * Stand-in for the 3D engine's light: its colour e.
 */
public class i
{
	public final ColorRgba e = new ColorRgba(255, 255, 255, 255);
}
