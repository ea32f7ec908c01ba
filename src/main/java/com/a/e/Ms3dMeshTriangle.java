/*
 * Plain data with no behaviour. Ms3dMesh.build reads enabled, hasNormals, vertexIndices and
 * normalIndices, and ignores normalIndices when hasNormals is false.
 */
package com.a.e;

/**
 * A triangle of an ASCII MS3D mesh: indices into the mesh's positions and normals. Only the
 * loader fills it; vertexIndicesCopy keeps the indices as read.
 */
public class Ms3dMeshTriangle {

	public String materialName;
	public int vertexCount;
	public boolean enabled;
	public boolean hasNormals;
	public int vertexIndices[];
	public int vertexIndicesCopy[];
	public int normalIndices[];
}
