/*
 * Per-triangle data of the binary format. Corner k combines vertexIndices[k] with normals[k] and
 * texCoords[k], so normals and texture coordinates belong to the corner and not to the shared
 * vertex. That is why Ms3dGroup.build gives every corner a vertex of its own.
 */
package com.a.e;

import com.a.f.Vector2f;
import com.engine3d.types.Vector3f;

/**
 * A triangle of a binary MS3D model: three indices into the loader's vertices, and a normal and
 * texture coordinates for each corner.
 */
public class Ms3dTriangle {

	public Ms3dTriangle(Ms3dModelLoader loader, int index0, int index1, int index2,
			Vector3f normal0, Vector3f normal1, Vector3f normal2,
			Vector2f texCoord0, Vector2f texCoord1, Vector2f texCoord2) {
		vertexIndices = new int[] { index0, index1, index2 };
		normals = new Vector3f[] { normal0, normal1, normal2 };
		texCoords = new Vector2f[] { texCoord0, texCoord1, texCoord2 };
	}

	public final int vertexIndices[];
	public final Vector3f normals[];
	public final Vector2f texCoords[];
}
