package com.a.e;

/** Stand-in for the 3D engine's model file types. */
public enum y
{
	OBJ,
	MS3D_ASCII
}
