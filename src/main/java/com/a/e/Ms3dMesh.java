/*
 * Collects one ASCII mesh's lists and builds it with Ms3dGroup's helpers. positions, texCoords and
 * vertexBones run in parallel, so entry v of each describes vertex v, while normals are indexed
 * separately for each triangle corner.
 */
package com.a.e;

import com.a.ResourceCache;
import com.a.f.Vector2f;
import com.engine3d.animation.Skeleton;
import com.engine3d.core.Geometry;
import com.engine3d.types.Vector3f;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A mesh of an ASCII MS3D model: its own vertices (position, texture coordinates, bone), normals
 * and triangles, and the id of its material.
 */
public class Ms3dMesh {

	public Ms3dMesh(Ms3dModelLoader loader) {
	}

	/**
	 * The part named after the mesh, each corner of an enabled triangle a vertex of its own. A
	 * mesh read without normals gives zero normals.
	 */
	public Geometry build(Skeleton skeleton, HashMap materials, ResourceCache resourceCache) {
		// triangleCount only sizes the part; the loop goes by the triangles list itself.
		Geometry part = Ms3dGroup.startPart(name, triangleCount, materialName, resourceCache);
		for (int i = 0; i < triangles.size(); i++) {
			Ms3dMeshTriangle triangle = (Ms3dMeshTriangle) triangles.get(i);
			// A skipped triangle adds no vertices, so the part may hold fewer than the capacity it
			// was given.
			if (!triangle.enabled)
				continue;
			int face[] = new int[3];
			for (int k = 0; k < 3; k++) {
				int v = triangle.vertexIndices[k];
				// Each corner has its own normal index, apart from its vertex index, so a vertex
				// shared by two faces can carry different normals in each.
				Vector3f normal = triangle.hasNormals ? (Vector3f) normals.get(triangle.normalIndices[k]) : new Vector3f();
				face[k] = Ms3dGroup.addVertex(part, skeleton, materials, resourceCache, materialName,
						(Vector3f) positions.get(v), normal, (Vector2f) texCoords.get(v), ((Integer) vertexBones.get(v)).intValue());
			}
			part.faces().add(face);
		}
		return part;
	}

	public String name;
	public String materialName;
	public final ArrayList positions = new ArrayList();
	public final ArrayList texCoords = new ArrayList();
	public final ArrayList vertexBones = new ArrayList();
	public final ArrayList normals = new ArrayList();
	public final ArrayList triangles = new ArrayList();
	public int triangleCount;
}
