/*
 * Loads a 3D model from an Android raw resource and turns it into an animated Skeleton.
 * loadResource copies the resource into memory, then parses it as the binary MS3D layout (format
 * 0) or as a line-based text layout (format 1). Parsing fills the inherited materials and meshes
 * plus this class's vertices, triangles, groups, bones, frame count and current frame. createModel
 * later reads that state, so loadResource must run first. The text parser is a state machine:
 * readAscii sets parseState for each section header, and every section reader checks it before
 * consuming lines.
 */
package com.a.e;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.a.ResourceCache;
import com.a.ByteStreamReader;
import com.a.a.Bone;
import com.a.f.Vector2f;
import com.engine3d.animation.Skeleton;
import com.engine3d.core.Geometry;
import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Ms3dModelLoader extends ModelLoaderBase implements ModelSource {

	/**
	 * format picks the parser and the builder: 0 means binary with groups, 1 means text with
	 * meshes, and any other value makes both loadResource and createModel skip that work. bones is
	 * created here because readBinary clears it without a null check and createModel hands it to
	 * the Skeleton.
	 */
	public Ms3dModelLoader(int format, Resources resources, String resourceName, boolean showWarnings, ResourceCache resourceCache) {
		super(resources, resourceName, showWarnings, resourceCache);
		this.format = format;
		bones = new ArrayList();
	}

	@Override
	public Skeleton createModel() {
		Bitmap bitmap = null;
		if (resourceCache.hasBitmaps()) {
			resourceCache.build();
			bitmap = resourceCache.getBitmap();
			Ms3dGroup.textureManager().addBitmap(bitmap, resourceCache.getId(), bitmapName);
		}
		Geometry geometry = new Geometry(0, 0);
		geometry.setEnabled(true);
		Skeleton model = new Skeleton(geometry, bones);
		model.setFrames(frameCount, currentFrame);
		// groups is filled only by readBinary and meshes only by readAscii, so this branch must
		// match the format used when loading.
		if (format == 0) {
			int numGroups = groups.size();
			for (int i = 0; i < numGroups; i++)
				geometry.addChild(((Ms3dGroup) groups.get(i)).build(model, materials, resourceCache));
		} else if (format == 1) {
			int numMeshes = meshes.size();
			for (int i = 0; i < numMeshes; i++) {
				geometry.addChild(((Ms3dMesh) meshes.get(i)).build(model, materials, resourceCache));
			}
		}
		// The bitmap is recycled only after every child has been built, so the build calls still
		// get a live bitmap.
		if (resourceCache.hasBitmaps() && bitmap != null) {
			bitmap.recycle();
		}
		cleanup();
		return model;
	}

	@Override
	public void loadResource() {
		int resID = resources.getIdentifier(resourceName, null, null);
		if (resID != 0) {
			try {
				InputStream is = resources.openRawResource(resID);
				byte data[] = new byte[is.available()];
				is.read(data);
				is.close();
				is = new ByteArrayInputStream(data);
				if (format == 0)
					readBinary(is);
				else if (format == 1)
					readAscii(is);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads one material as nine accepted lines, with lineState counting them: a quoted name, a
	 * skipped four-number line, a four-number colour line, two more skipped four-number lines, two
	 * skipped single-token lines, a quoted texture file, and one final single-token line. Blank
	 * lines and "//" lines are ignored. It returns null unless all nine lines matched, and the
	 * line that broke the pattern has already been consumed.
	 */
	private Ms3dMaterial readMaterial(BufferedReader br, String id) throws IOException {
		if (parseState != 4)
			throw new IllegalStateException();
		String line = null;
		StringTokenizer st = null;
		int lineState = 0;
		Ms3dMaterial material = new Ms3dMaterial(this, null);
		while ((line = br.readLine()) != null) {
			st = new StringTokenizer(line, " ");
			int tokenCount = st.countTokens();
			if (tokenCount == 0 || line.startsWith("//"))
				continue;
			// The name line must be a single token, so a quoted name containing spaces never
			// matches. The substring strips the surrounding quotes.
			if (lineState == 0 && tokenCount == 1 && line.startsWith("\"")) {
				String name = st.nextToken();
				name = name.substring(1, name.length() - 1);
				material.name = name;
				lineState = 1;
				continue;
			}
			if (lineState == 1 && tokenCount == 4) {
				lineState = 2;
				continue;
			}
			if (lineState == 2 && tokenCount == 4) {
				float ambientR = Float.parseFloat(st.nextToken());
				float ambientG = Float.parseFloat(st.nextToken());
				float ambientB = Float.parseFloat(st.nextToken());
				float ambientA = Float.parseFloat(st.nextToken());
				// Channels are scaled from the 0–1 range to 0–255. For example, 0.5 0.25 1 1
				// becomes 127.5, 63.75, 255, 255.
				material.color = new ColorRgba(ambientR * 255F, ambientG * 255F, ambientB * 255F, ambientA * 255F);
				lineState = 3;
				continue;
			}
			if (lineState == 3 && tokenCount == 4) {
				lineState = 4;
				continue;
			}
			if (lineState == 4 && tokenCount == 4) {
				lineState = 5;
				continue;
			}
			if (lineState == 5 && tokenCount == 1) {
				lineState = 6;
				continue;
			}
			if (lineState == 6 && tokenCount == 1) {
				lineState = 7;
				continue;
			}
			if (lineState == 7 && tokenCount == 1) {
				String fileName = st.nextToken();
				fileName = fileName.substring(1, fileName.length() - 1);
				material.textureFile = fileName;
				StringBuffer buffer = new StringBuffer(packageName);
				buffer.append(":drawable/");
				int lastDotIndex = material.textureFile.lastIndexOf(".");
				if (lastDotIndex > -1)
					buffer.append(material.textureFile.substring(0, lastDotIndex));
				else
					buffer.append(material.textureFile);
				int resID = resources.getIdentifier(buffer.toString(), null, null);
				if (resID > 0)
					resourceCache.addTexture(new Ms3dTexture(this, id, buffer.toString()));
				lineState = 8;
				continue;
			}
			// The ninth line completes the material. The break then ends reading on success as
			// well, so no line after the material is consumed.
			if (lineState == 8 && tokenCount == 1)
				lineState = 9;
			// any line that does not fit the expected layout ends this material
			break;
		}
		if (lineState >= 9)
			return material;
		else
			return null;
	}

	/**
	 * Skips lines until one starts with "Frame:" and stores the next token as currentFrame. If the
	 * stream ends before that, it throws.
	 */
	private void readFrame(BufferedReader br) throws IOException {
		if (parseState != 2)
			throw new IllegalStateException();
		String line = null;
		StringTokenizer st = null;
		boolean foundFrame = false;
		while ((line = br.readLine()) != null) {
			st = new StringTokenizer(line, " ");
			int tokenCount = st.countTokens();
			if (tokenCount == 0 || line.startsWith("//"))
				continue;
			String name = st.nextToken();
			if (name.equalsIgnoreCase("Frame:")) {
				currentFrame = Integer.parseInt(st.nextToken());
				foundFrame = true;
				break;
			}
		}
		if (!foundFrame)
			throw new IllegalArgumentException("MS3D ASCII Parser - Parse Frame Error");
	}

	/**
	 * Reads one mesh. The first line holds a quoted name, a skipped token and a material name that
	 * is kept with any quotes. Then come a vertex count and that many seven-token vertex lines, a
	 * normal count and its three-token lines, and a triangle count and its triangle lines. The
	 * mesh is returned only after its last triangle; a zero triangle count, or any line that
	 * breaks the layout, gives null.
	 */
	private Ms3dMesh readMesh(BufferedReader br) throws IOException {
		if (parseState != 3)
			throw new IllegalStateException();
		String line = null;
		StringTokenizer st = null;
		int lineState 		= 0;
		int vertexCount 	= 0;
		int normalCount 	= 0;
		int triangleCount 	= 0;
		int c 				= 0;
		Ms3dMesh meshData = new Ms3dMesh(this);
		while ((line = br.readLine()) != null) {
			st = new StringTokenizer(line, " ");
			int tokenCount = st.countTokens();
			if (tokenCount == 0 || line.startsWith("//"))
				continue;
			if (lineState == 0 && tokenCount == 3 && line.startsWith("\"")) {
				String meshName = st.nextToken();
				st.nextToken();
				String materialName = st.nextToken();
				meshName = meshName.substring(1, meshName.length() - 1);
				meshData.name = meshName;
				meshData.materialName = materialName;
				lineState = 1;
				continue;
			}
			if (lineState == 1 && tokenCount == 1) {
				vertexCount = Integer.parseInt(st.nextToken());
				if (vertexCount > 0) {
					c = 0;
					lineState = 2;
				} else {
					lineState = 3;
				}
				continue;
			}
			// A line with the wrong token count here matches none of the later checks, so it
			// reaches the break and the mesh is dropped.
			if (lineState == 2) {
				if (vertexCount > 0 && tokenCount == 7) {
					// The first token of a vertex line is skipped. It is followed by x y z, u v
					// and a bone index.
					st.nextToken();
					float x = Float.parseFloat(st.nextToken());
					float y = Float.parseFloat(st.nextToken());
					float z = Float.parseFloat(st.nextToken());
					float u = Float.parseFloat(st.nextToken());
					float v = Float.parseFloat(st.nextToken());
					int vertexBone = Integer.parseInt(st.nextToken());
					meshData.positions.add(new Vector3f(x, y, z));
					meshData.texCoords.add(new Vector2f(u, v));
					meshData.vertexBones.add(vertexBone);
					if (++c >= vertexCount)
						lineState = 3;
					continue;
				}
			}
			if (lineState == 3 && tokenCount == 1) {
				normalCount = Integer.parseInt(st.nextToken());
				if (normalCount > 0) {
					c = 0;
					lineState = 4;
				} else {
					lineState = 5;
				}
				continue;
			}
			if (lineState == 4) {
				if (normalCount > 0 && tokenCount == 3) {
					float x = Float.parseFloat(st.nextToken());
					float y = Float.parseFloat(st.nextToken());
					float z = Float.parseFloat(st.nextToken());
					meshData.normals.add(new Vector3f(x, y, z));
					if (++c >= normalCount)
						lineState = 5;
					continue;
				}
			}
			if (lineState == 5 && tokenCount == 1) {
				triangleCount = Integer.parseInt(st.nextToken());
				if (triangleCount > 0) {
					c = 0;
					lineState = 6;
					continue;
				}
			}
			if (lineState == 6 && triangleCount > 0 && tokenCount >= 7) {
				// The first token is skipped, then three vertex indices and three normal indices
				// are read. Any tokens after the seventh are ignored.
				st.nextToken();
				int vIndex0 		= Integer.parseInt(st.nextToken());
				int vIndex1 		= Integer.parseInt(st.nextToken());
				int vIndex2 		= Integer.parseInt(st.nextToken());
				int normalIndex0 	= Integer.parseInt(st.nextToken());
				int normalIndex1 	= Integer.parseInt(st.nextToken());
				int normalIndex2 	= Integer.parseInt(st.nextToken());
				Ms3dMeshTriangle triangleData = new Ms3dMeshTriangle();
				triangleData.materialName = meshData.materialName;
				triangleData.vertexCount = 3;
				triangleData.enabled = true;
				// hasNormals depends on the mesh's normal count, not on this triangle's normal
				// indices.
				triangleData.hasNormals = normalCount > 0;
				triangleData.vertexIndices = new int[triangleData.vertexCount];
				triangleData.vertexIndicesCopy = new int[triangleData.vertexCount];
				triangleData.normalIndices = new int[triangleData.vertexCount];
				triangleData.vertexIndices[0] 		= triangleData.vertexIndicesCopy[0] = vIndex0;
				triangleData.vertexIndices[1] 		= triangleData.vertexIndicesCopy[1] = vIndex1;
				triangleData.vertexIndices[2] 		= triangleData.vertexIndicesCopy[2] = vIndex2;
				triangleData.normalIndices[0] 		= normalIndex0;
				triangleData.normalIndices[1] 		= normalIndex1;
				triangleData.normalIndices[2] 		= normalIndex2;
				meshData.triangles.add(triangleData);
				meshData.triangleCount = meshData.triangleCount + 1;
				// For example, with triangleCount 2 the first triangle sets c to 1 and continues.
				// The second sets c to 2, then lineState becomes 7 and the loop breaks.
				if (++c < triangleCount)
					continue;
				lineState = 7;
			}
			// any line that does not fit the expected layout ends this mesh
			break;
		}
		if (lineState >= 7)
			return meshData;
		else
			return null;
	}

	/**
	 * Reads one bone: a quoted name, a quoted parent name, a seven-token line holding a skipped
	 * token then position and rotation, then a position key count with its keys, then a rotation
	 * key count with its keys. Keys are "time x y z" lines. Names are lowercased, and an empty
	 * parent "" becomes null, which makes the bone a root. It returns null unless lineState
	 * reaches 7.
	 */
	private Bone readBone(BufferedReader br) throws IOException {
		if (parseState != 5)
			throw new IllegalStateException();
		String line = null;
		StringTokenizer st = null;
		String name = null;
		String parentName = null;
		int lineState = 0;
		int positionKeyCount = 0;
		int c = 0;
		int rotationKeyCount = 0;
		Bone bone = null;
		while ((line = br.readLine()) != null) {
			st = new StringTokenizer(line, " ");
			int tokenCount = st.countTokens();
			if (tokenCount == 0 || line.startsWith("//"))
				continue;
			if (lineState == 0 && tokenCount == 1 && line.startsWith("\"")) {
				String boneName = st.nextToken();
				boneName = boneName.substring(1, boneName.length() - 1);
				boneName = boneName.toLowerCase();
				name = boneName;
				lineState = 1;
				continue;
			}
			if (lineState == 1 && tokenCount == 1 && line.startsWith("\"")) {
				String parent = st.nextToken();
				parent = parent.substring(1, parent.length() - 1);
				parent = parent.toLowerCase();
				if (parent.length() == 0)
					parent = null;
				parentName = parent;
				lineState = 2;
				continue;
			}
			if (lineState == 2 && tokenCount == 7) {
				st.nextToken();
				float posX = Float.parseFloat(st.nextToken());
				float posY = Float.parseFloat(st.nextToken());
				float posZ = Float.parseFloat(st.nextToken());
				float rotX = Float.parseFloat(st.nextToken());
				float rotY = Float.parseFloat(st.nextToken());
				float rotZ = Float.parseFloat(st.nextToken());
				bone = new Bone(name, parentName, new Vector3f(posX, posY, posZ), new Vector3f(rotX, rotY, rotZ));
				lineState = 3;
				continue;
			}
			if (lineState == 3 && tokenCount == 1) {
				positionKeyCount = Integer.parseInt(st.nextToken());
				if (positionKeyCount > 0) {
					c = 0;
					lineState = 4;
				} else {
					lineState = 5;
				}
				continue;
			}
			if (lineState == 4) {
				if (positionKeyCount > 0 && tokenCount == 4) {
					int positionTime = ByteStreamReader.parseInt(st.nextToken());
					float x = Float.parseFloat(st.nextToken());
					float y = Float.parseFloat(st.nextToken());
					float z = Float.parseFloat(st.nextToken());
					bone.addPositionKey(positionTime, new Vector3f(x, y, z));
					if (++c >= positionKeyCount)
						lineState = 5;
					continue;
				}
			}
			if (lineState == 5 && tokenCount == 1) {
				rotationKeyCount = Integer.parseInt(st.nextToken());
				if (rotationKeyCount > 0) {
					c = 0;
					lineState = 6;
					continue;
				}
				// A rotation key count of zero finishes the bone at once, without reading another
				// line.
				lineState = 7;
				break;
			}
			if (lineState == 6 && rotationKeyCount > 0 && tokenCount == 4) {
				int rotationTime = ByteStreamReader.parseInt(st.nextToken());
				float x = Float.parseFloat(st.nextToken());
				float y = Float.parseFloat(st.nextToken());
				float z = Float.parseFloat(st.nextToken());
				bone.addRotationKey(rotationTime, new Vector3f(x, y, z));
				// The bone is complete only after the last rotation key. The loop then falls
				// through to the break.
				if (++c < rotationKeyCount)
					continue;
				lineState = 7;
			}
			// any line that does not fit the expected layout ends this bone
			break;
		}
		if (lineState >= 7)
			return bone;
		else
			return null;
	}


	/**
	 * Top-level text loop. Lines whose first token is not a known section header are ignored. Each
	 * header's count sets how many times the section reader is called, and null results are
	 * dropped. Material ids are the loop index as a string, so dropping one material leaves a gap
	 * in the ids instead of shifting them.
	 */
	private void readAscii(InputStream is) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line 		= null;
		StringTokenizer st 	= null;
		parseState = 0;
		while ((line = br.readLine()) != null) {
			st = new StringTokenizer(line, " ");
			int tokenCount = st.countTokens();
			if (tokenCount == 0 || line.startsWith("//"))
				continue;
			// Every section branch sets parseState back to 0 before the next top-level line, so
			// this only fails if that pattern is broken.
			if (parseState != 0)
				throw new IllegalStateException();
			String name = st.nextToken();
			if (name.equalsIgnoreCase("Frames:")) {
				parseState = 2;
				int fNum = Integer.parseInt(st.nextToken());
				frameCount = fNum;
				readFrame(br);
				parseState = 0;
				continue;
			}
			if (name.equalsIgnoreCase("Meshes:")) {
				parseState = 3;
				int numMeshes = Integer.parseInt(st.nextToken());
				for (int i = 0; i < numMeshes; i++) {
					Ms3dMesh meshData = readMesh(br);
					if (meshData != null)
						meshes.add(meshData);
				}

				parseState = 0;
				continue;
			}
			if (name.equalsIgnoreCase("Materials:")) {
				parseState = 4;
				int materialCount = Integer.parseInt(st.nextToken());
				for (int i = 0; i < materialCount; i++) {
					String id = Integer.toString(i);
					Ms3dMaterial materialData = readMaterial(br, id);
					if (materialData != null)
						materials.put(id, materialData);
				}

				parseState = 0;
				continue;
			}
			if (name.equalsIgnoreCase("Bones:")) {
				parseState = 5;
				int numBones = Integer.parseInt(st.nextToken());
				for (int i = 0; i < numBones; i++) {
					Bone boneData = readBone(br);
					if (boneData != null)
						bones.add(boneData);
				}

				// Linking waits until every bone is read because a parent may be listed after its
				// child. init runs only after linking.
				linkBones();
				finishBones();
				parseState = 0;
			}
		}
	}

	/**
	 * Reads sections in a fixed order: header, vertices, triangles, groups, materials, animation
	 * timing and bones. The header must be the 10-character tag with version 3 or 4. Each section
	 * starts with a signed 16-bit count, and a negative count throws.
	 */
	private void readBinary(InputStream is) throws IOException {
		String header 		= ByteStreamReader.readString(is, 10);
		int version 		= ByteStreamReader.readInt(is);
		if (!"MS3D000000".equalsIgnoreCase(header) || version < 3 || version > 4)
			throw new IllegalArgumentException("MS3D Parser - Parse Header Error");
		if (vertices == null)
			vertices = new ArrayList();
		vertices.clear();
		short numVertices = ByteStreamReader.readShort(is);
		if (numVertices < 0)
			throw new IllegalArgumentException("MS3D Parser - Parse Vertices Error");
		for (int i = 0; i < numVertices; i++) {
			// Each vertex record is a flag byte, x y z floats, a bone id byte and a reference
			// count byte. The flag and count are read only to keep the stream aligned.
			byte flags = (byte) is.read();
			float x = ByteStreamReader.readFloat(is);
			float y = ByteStreamReader.readFloat(is);
			float z = ByteStreamReader.readFloat(is);
			byte boneID = (byte) is.read();
			byte referenceCount = (byte) is.read();
			Ms3dVertex vertexData = new Ms3dVertex(this, new Vector3f(x, y, z), boneID);
			vertices.add(vertexData);
		}

		if (triangles == null)
			triangles = new ArrayList();
		triangles.clear();
		short numTriangles = ByteStreamReader.readShort(is);
		if (numTriangles < 0)
			throw new IllegalArgumentException("MS3D Parser - Parse Triangles Error");
		for (int i = 0; i < numTriangles; i++) {
			short triangleFlags 	= ByteStreamReader.readShort(is);
			short index0 			= ByteStreamReader.readShort(is);
			short index1 			= ByteStreamReader.readShort(is);
			short index2 			= ByteStreamReader.readShort(is);
			float normalX0 			= ByteStreamReader.readFloat(is);
			float normalY0 			= ByteStreamReader.readFloat(is);
			float normalZ0 			= ByteStreamReader.readFloat(is);
			float normalX1 			= ByteStreamReader.readFloat(is);
			float normalY1 			= ByteStreamReader.readFloat(is);
			float normalZ1 			= ByteStreamReader.readFloat(is);
			float normalX2 			= ByteStreamReader.readFloat(is);
			float normalY2 			= ByteStreamReader.readFloat(is);
			float normalZ2 			= ByteStreamReader.readFloat(is);
			// All three u values come before all three v values, and they are paired up again per
			// corner below.
			float texX0 			= ByteStreamReader.readFloat(is);
			float texX1 			= ByteStreamReader.readFloat(is);
			float texX2 			= ByteStreamReader.readFloat(is);
			float texY0 			= ByteStreamReader.readFloat(is);
			float texY1 			= ByteStreamReader.readFloat(is);
			float texY2 			= ByteStreamReader.readFloat(is);
			// The smoothing group and group index are read only to move past them.
			byte smoothingGroup 	= (byte) is.read();
			byte groupIndex 		= (byte) is.read();
			Ms3dTriangle triangleData = new Ms3dTriangle(this, index0, index1, index2,
					new Vector3f(normalX0, normalY0, normalZ0),
					new Vector3f(normalX1, normalY1, normalZ1),
					new Vector3f(normalX2, normalY2, normalZ2),
					new Vector2f(texX0, texY0), new Vector2f(texX1, texY1), new Vector2f(texX2, texY2));
			triangles.add(triangleData);
		}


		if (groups == null)
			groups = new ArrayList();
		groups.clear();
		short numGroups = ByteStreamReader.readShort(is);
		if (numGroups < 0)
			throw new IllegalArgumentException("MS3D Parser - Parse Meshes Error");
		// Each group holds a flag byte, a 32-byte name, a triangle count, that many 16-bit
		// triangle indices, and a material index byte. Groups with no triangles are read but not
		// kept, so a group's position in the list can differ from its position in the file.
		for (int i = 0; i < numGroups; i++) {
			byte flags = (byte) is.read();
			String name = ByteStreamReader.readString(is, 32);
			short numMeshTriangles = ByteStreamReader.readShort(is);
			int triangleIndices[] = null;
			if (numMeshTriangles > 0) {
				triangleIndices = new int[numMeshTriangles];
				for (int j = 0; j < numMeshTriangles; j++)
					triangleIndices[j] = ByteStreamReader.readShort(is);

			}
			byte materialIndex = (byte) is.read();
			if (numMeshTriangles > 0) {
				Ms3dGroup groupData = new Ms3dGroup(this, name, triangleIndices, materialIndex);
				groups.add(groupData);
			}
		}

		materials.clear();
		short numMaterials = ByteStreamReader.readShort(is);
		if (numMaterials < 0)
			throw new IllegalArgumentException("MS3D Parser - Parse Materials Error");
		// Each material holds a 32-byte name, 16 skipped bytes, four colour floats, 40 more bytes
		// read past, a mode byte, a 128-byte diffuse texture path and a 128-byte alpha texture
		// path. The scratch buffer is reused for every skip.
		byte materialData[] = new byte[16];
		for (int i = 0; i < numMaterials; i++) {
			String id	= Integer.toString(i);
			String name = ByteStreamReader.readString(is, 32);
			is.read(materialData, 0, 16);
			float ambientR = ByteStreamReader.readFloat(is);
			float ambientG = ByteStreamReader.readFloat(is);
			float ambientB = ByteStreamReader.readFloat(is);
			float ambientA = ByteStreamReader.readFloat(is);
			// skipped material values that are not used here
			is.read(materialData, 0, 16);
			is.read(materialData, 0, 16);
			is.read(materialData, 0, 4);
			is.read(materialData, 0, 4);
			byte mode = (byte) is.read();
			String diffuseTexPath = ByteStreamReader.readString(is, 128);
			String alphaTexPath = ByteStreamReader.readString(is, 128);
			Ms3dMaterial materialDataIns = new Ms3dMaterial(this, name);
			materialDataIns.color = new ColorRgba(ambientR * 255F, ambientG * 255F, ambientB * 255F, ambientA * 255F);
			materialDataIns.textureFile = diffuseTexPath;
			StringBuffer buffer = new StringBuffer(packageName);
			buffer.append(":drawable/");
			int lastDotIndex = materialDataIns.textureFile.lastIndexOf(".");
			if (lastDotIndex > -1)
				buffer.append(materialDataIns.textureFile.substring(0, lastDotIndex));
			else
				buffer.append(materialDataIns.textureFile);
			int resID = resources.getIdentifier(buffer.toString(), null, null);
			if (resID > 0)
				resourceCache.addTexture(new Ms3dTexture(this, id, buffer.toString()));
			materials.put(id, materialDataIns);
		}
		// currentFrame is the playback time converted to a frame and wrapped. For example, time
		// 2.5 at 24 fps gives 60, and 60 % 40 frames is 20. A frame count of 0 throws
		// ArithmeticException here, which loadResource catches.
		fps 			= ByteStreamReader.readFloat(is);
		float time 		= ByteStreamReader.readFloat(is);
		frameCount = ByteStreamReader.readInt(is);
		currentFrame = (Math.round(time * fps)) % frameCount;

		bones.clear();
		short numBones = ByteStreamReader.readShort(is);
		if (numBones < 0)
			throw new IllegalArgumentException("MS3D Parser - Parse Bones Error");
		for (int i = 0; i < numBones; i++) {
			byte flags 					= (byte) is.read();
			String name 				= ByteStreamReader.readString(is, 32);
			String parentName 			= ByteStreamReader.readString(is, 32);
			// An empty parent name means a root bone. Binary names are not lowercased, but
			// linkBones compares names ignoring case.
			if (parentName.length() == 0)
				parentName = null;
			float rotX 				= ByteStreamReader.readFloat(is);
			float rotY 				= ByteStreamReader.readFloat(is);
			float rotZ 				= ByteStreamReader.readFloat(is);
			float transX 			= ByteStreamReader.readFloat(is);
			float transY 			= ByteStreamReader.readFloat(is);
			float transZ 			= ByteStreamReader.readFloat(is);
			short rotKeyframeCount 	= ByteStreamReader.readShort(is);
			short tranKeyframeCount = ByteStreamReader.readShort(is);
			Bone boneData			= new Bone(name, parentName, new Vector3f(transX, transY, transZ), new Vector3f(rotX, rotY, rotZ));
			// Rotation keys come before translation keys in the binary stream. Each key time is
			// scaled by fps and rounded, so 0.5 at 24 fps becomes key 12.
			for (int j = 0; j < rotKeyframeCount; j++) {
				float rotKeyframeTime 	= ByteStreamReader.readFloat(is);
				float rotX1 			= ByteStreamReader.readFloat(is);
				float rotY1 			= ByteStreamReader.readFloat(is);
				float rotZ1 			= ByteStreamReader.readFloat(is);
				boneData.addRotationKey(Math.round(rotKeyframeTime * fps), new Vector3f(rotX1, rotY1, rotZ1));
			}

			for (int j = 0; j < tranKeyframeCount; j++) {
				float tranKeyframeTime 	= ByteStreamReader.readFloat(is);
				float transX1 			= ByteStreamReader.readFloat(is);
				float transY1 			= ByteStreamReader.readFloat(is);
				float transZ1 			= ByteStreamReader.readFloat(is);
				boneData.addPositionKey(Math.round(tranKeyframeTime * fps), new Vector3f(transX1, transY1, transZ1));
			}

			bones.add(boneData);
		}

		linkBones();
		finishBones();
	}

	/**
	 * For each bone with a parent name, it searches the whole list and attaches the first bone
	 * whose name matches ignoring case. A bone whose parent is not found keeps whatever parent it
	 * already had, because setParent is never called for it.
	 */
	private void linkBones() {
		if (bones.size() == 0)
			return;
		for (int i = 0; i < bones.size(); i++) {
			Bone boneData = (Bone) bones.get(i);
			if (boneData.getParentName() == null || boneData.getParentName().length() == 0) {
				boneData.setParent(null);
				continue;
			}
			for (int j = 0; j < bones.size(); j++) {
				Bone parentData = (Bone) bones.get(j);
				if (!parentData.getName().equalsIgnoreCase(boneData.getParentName())) {
					continue;
				}
				boneData.setParent(parentData);
				break;
			}

		}
	}

	/**
	 * Calls init on each bone in list order, after linkBones has set the parents.
	 */
	private void finishBones() {
		for (int i = 0; i < bones.size(); i++) {
			Bone boneData =  (Bone) bones.get(i);
			boneData.init();
		}
	}

	private final String header 			= "MS3D000000";
	private int format;
	/**
	 * Codes used by the text parser: 0 between sections, 2 frame, 3 meshes, 4 materials, 5 bones.
	 * A section reader throws IllegalStateException if the code does not match its section.
	 */
	private int parseState;
	private int frameCount;
	private int currentFrame;
	private float fps;
	/**
	 * Filled only by readBinary, which creates these lists the first time and clears them on each
	 * parse.
	 */
	ArrayList vertices;
	ArrayList triangles;
	private ArrayList groups;
	/**
	 * The same list object is passed to the Skeleton in createModel.
	 */
	private ArrayList bones;
}
