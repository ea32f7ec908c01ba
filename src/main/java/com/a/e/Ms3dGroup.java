/*
 * Turns one binary-format group into a Geometry part. build follows the group's triangle indices
 * into the loader's shared triangles and vertices and gives every face three vertices of its own.
 * startPart and addVertex are static so that Ms3dMesh can reuse them. Colour comes from the
 * material map, texture coordinates are remapped into the atlas, and each vertex is handed to the
 * skeleton to bind.
 */
package com.a.e;

import com.a.ResourceCache;
import com.a.f.Vector2f;
import com.engine3d.animation.Skeleton;
import com.engine3d.core.Geometry;
import com.engine3d.core.TextureManager;
import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

import java.util.HashMap;

/**
 * A group of a binary MS3D model: the triangles, by index into the loader's triangles, that make
 * one part, and the index of their material (negative for none).
 */
public class Ms3dGroup {

	public Ms3dGroup(Ms3dModelLoader loader, String name, int triangleIndices[], byte materialIndex) {
		this.loader = loader;
		this.name = name;
		this.triangleIndices = triangleIndices;
		this.materialIndex = materialIndex;
	}

	/** The texture manager of the latest engine object made. */
	public static TextureManager textureManager() {
		return com.a.a_2.current().c();
	}

	/** The part named after the group, each triangle corner a vertex of its own. */
	public Geometry build(Skeleton skeleton, HashMap materials, ResourceCache resourceCache) {
		// Materials and atlas regions are keyed by the index as text: index 2 looks up "2", and a
		// negative index gives a key such as "-1".
		String materialId = Integer.toString(materialIndex);
		Geometry part = startPart(name, triangleIndices.length, materialId, resourceCache);
		for (int i = 0; i < triangleIndices.length; i++) {
			// triangleIndices index the loader's triangle list, and each triangle's vertexIndices
			// index its vertex list, so both lists must be filled before build.
			Ms3dTriangle triangle = (Ms3dTriangle) loader.triangles.get(triangleIndices[i]);
			int face[] = new int[3];
			for (int k = 0; k < 3; k++) {
				Ms3dVertex vertex = (Ms3dVertex) loader.vertices.get(triangle.vertexIndices[k]);
				face[k] = addVertex(part, skeleton, materials, resourceCache, materialId, vertex.position,
						triangle.normals[k], triangle.texCoords[k], vertex.boneId);
			}
			// face holds the part-local indices that addVertex returned, not the file's vertex
			// indices.
			part.faces().add(face);
		}
		return part;
	}

	/** A part named name, with a layer of the atlas if the atlas holds the material's texture. */
	static Geometry startPart(String name, int faceCount, String materialId, ResourceCache resourceCache) {
		// faceCount * 3 matches the three unshared vertices that build adds for each triangle.
		Geometry part = new Geometry(faceCount * 3, faceCount);
		part.setName(name);
		part.setEnabled(true);
		if (resourceCache.hasTexture(materialId))
			part.textures().add(resourceCache.getId(), com.a.a_2.current());
		return part;
	}

	/**
	 * Adds a vertex with the material's colour (white without a material) and, when the atlas holds
	 * the material's texture, its texture coordinates mapped into it; binds it to its bone.
	 */
	static int addVertex(Geometry part, Skeleton skeleton, HashMap materials, ResourceCache resourceCache,
			String materialId, Vector3f position, Vector3f normal, Vector2f texCoord, int boneId) {
		Ms3dMaterial material = (Ms3dMaterial) materials.get(materialId);
		// A material missing from the map, as for a negative index, gives (255, 255, 255, 255).
		ColorRgba color = material != null ? material.color : new ColorRgba(255F, 255F, 255F, 255F);
		float uv[] = { texCoord.x, texCoord.y };
		if (resourceCache.hasTexture(materialId))
			uv = resourceCache.map(materialId, texCoord.x, texCoord.y);
		int index = part.vertices().add(position, normal, uv[0], uv[1], color);
		// bind records nothing for a bone id out of range, so a vertex with id -1 is never moved
		// by animate.
		skeleton.bind(part.vertices(), index, boneId);
		return index;
	}

	private final Ms3dModelLoader loader;
	private final String name;
	private final int triangleIndices[];
	private final byte materialIndex;
}
