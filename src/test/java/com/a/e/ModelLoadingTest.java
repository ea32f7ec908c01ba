/*
 * Loads fish models from MS3D text, MS3D binary and OBJ data, and checks their parts, colours,
 * textures and per-frame bone animation. The model data is built in memory and served through a
 * Resources subclass under names of the form "com.weldator.fish3d:raw/fileN". The binary tests
 * also check that a malformed file stops loading at the point of error. The last test loads the
 * shipped raw resources through the real app Resources.
 */
package com.a.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import com.a.ResourceCache;
import com.engine3d.animation.Skeleton;
import com.engine3d.core.Geometry;
import com.engine3d.types.Vector3f;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelLoadingTest {

	private static final String MATERIAL = "\"m\"\n0 0 0 1\n0.2 0.4 0.6 1\n0 0 0 1\n0 0 0 1\n0\n1\n\"\"\n";

	private final Resources app = RuntimeEnvironment.getApplication().getResources();
	/**
	 * A file's position in this list is the N in its served name.
	 */
	private final ArrayList<byte[]> files = new ArrayList<>();

	/** The app's resources, plus each served file as "com.weldator.fish3d:raw/fileN". */
	private final Resources res = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
		@Override
		public int getIdentifier(String name, String type, String pkg) {
			// The prefix is 28 characters long, so the rest is N. For example, "file3" maps to
			// 0x7e000003.
			return name.startsWith("com.weldator.fish3d:raw/file") ? 0x7e000000 + Integer.parseInt(name.substring(28))
					: super.getIdentifier(name, type, pkg);
		}

		@Override
		public InputStream openRawResource(int id) {
			// Ids from 0x7e000000 upward are read from the served bytes, and all others go to the
			// real resources.
			return id >= 0x7e000000 ? new ByteArrayInputStream(files.get(id - 0x7e000000)) : super.openRawResource(id);
		}
	};

	private String serve(String text) {
		// Uses the platform default charset. The test texts are all ASCII.
		return serve(text.getBytes());
	}

	private String serve(byte[] data) {
		files.add(data);
		return "com.weldator.fish3d:raw/file" + (files.size() - 1);
	}

	/**
	 * loadResource must run before createModel.
	 */
	private static Geometry build(ModelSource source) {
		source.loadResource();
		return source.createModel();
	}

	private static void assertPoint(float x, float y, float z, Vector3f point) {
		assertEquals(x, point.x, 1e-4);
		assertEquals(y, point.y, 1e-4);
		assertEquals(z, point.z, 1e-4);
	}

	@Test
	public void asciiVerticesFollowTheirBoneThroughItsParentAndComeBackAtTheWrap() {
		// Vertex 0 sits on bone "Child", listed before its parent: the parent turns about z by a half
		// turn over frames 0..2 while the child moves 4 along z. Vertices 1 and 2 have no bone.
		String text = "Frames: 3\nFrame: 0\nMeshes: 1\n\"fin\" 0 0\n3\n0 1 0 0 0 0 0\n0 0 0 0 0 0 -1\n"
				+ "0 0 1 0 0 0 5\n1\n0 0 1\n1\n0 0 1 2 0 0 0 1\nMaterials: 1\n" + MATERIAL + "\"\"\n"
				+ "Bones: 2\n\"Child\"\n\"ROOT\"\n0 1 0 0 0 0 0\n2\n0.000000 0 0 0\n2.000000 0 0 4\n0\n"
				+ "\"root\"\n\"\"\n0 0 0 0 0 0 0\n0\n2\n0.000000 0 0 0\n2.000000 0 0 3.14159265\n";
		// Each animate call steps one frame. Frame 1 puts vertex 0 at (0, 1, 2), a quarter turn
		// and half the move. Frame 2 gives the half turn and the full move. The third call wraps
		// to frame 0, its rest place.
		Skeleton model = (Skeleton) build(w.a(y.MS3D_ASCII, res, serve(text), true, null));
		Geometry fin = model.getChildByName("fin");
		assertEquals(51, fin.vertices().color(0).r, 1e-3);
		model.animate();
		assertPoint(0, 1, 2, fin.vertices().point(0));
		// Vertices without a valid bone stay at rest.
		assertPoint(0, 0, 0, fin.vertices().point(1));
		assertPoint(0, 1, 0, fin.vertices().point(2));
		model.animate();
		assertPoint(-1, 0, 4, fin.vertices().point(0));
		model.animate();
		assertPoint(1, 0, 0, fin.vertices().point(0));
	}

	private static String asciiWithDroppedParts(String frameLine) {
		String mesh = "1\n0 0 0 0 0 0 -1\n0\n1\n0 0 0 0 0 0";
		// Three meshes "a", "x" and "b", with the frame line placed right after "Frames: 1".
		return "Frames: 1\n" + frameLine + "\nMeshes: 3\n\"a\" 0 0\n" + mesh + " 1\n\"x\" 0 0\n" + mesh
				+ "\n\"b\" 0 1\n" + mesh + " 1\nMaterials: 2\n" + MATERIAL + "\"\" \"\"\n" + MATERIAL + "\"\"\n";
	}

	@Test
	public void asciiPartsOutOfLayoutAreDroppedAndAMissingFrameLineLoadsNothing() {
		// Mesh "x" has a short triangle line and material 0 a two-token last line; material 1 keeps
		// its id, so mesh "a" (material 0) is white and mesh "b" (material 1) gets its colour.
		Geometry model = build(w.a(y.MS3D_ASCII, res, serve(asciiWithDroppedParts("Frame: 1")), true, null));
		// Mesh "x" is dropped, leaving "a" and "b".
		assertEquals(2, model.numChildren());
		assertEquals(255, model.getChildByName("a").vertices().color(0).r, 1e-3);
		assertEquals(51, model.getChildByName("b").vertices().color(0).r, 1e-3);
		// With an empty frame line, the same text loads no meshes at all.
		assertEquals(0, build(w.a(y.MS3D_ASCII, res, serve(asciiWithDroppedParts("")), true, null)).numChildren());
	}

	/**
	 * Group "fin": one triangle, vertex 0 at (1, 0, 0) on a bone at the origin that turns a half
	 * turn about z by frame 2 (key times 0 and 0.2 s at 10 fps); its material names a drawable.
	 */
	private static byte[] binary(String header, int version, int groupCount) {
		// Fields are written in order. Bytes skipped by position() stay zero for the fields these
		// tests do not check.
		ByteBuffer b = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
		b.put(header.getBytes()).putInt(version).putShort((short) 2);
		b.put((byte) 0).putFloat(1).putFloat(0).putFloat(0).put((byte) 0).put((byte) 0);
		b.put((byte) 0).putFloat(0).putFloat(0).putFloat(0).put((byte) -1).put((byte) 0);
		b.putShort((short) 1).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 1);
		b.position(b.position() + 9 * 4 + 6 * 4 + 2);
		b.putShort((short) groupCount);
		// A group count of zero or below writes no group record, so the material section follows
		// the count directly.
		if (groupCount > 0)
			b.put((byte) 0).put("fin".getBytes()).position(b.position() + 29)
					.putShort((short) 1).putShort((short) 0).put((byte) 0);
		b.putShort((short) 1).position(b.position() + 32 + 16);
		b.putFloat(0.2F).putFloat(0.4F).putFloat(0.6F).putFloat(1).position(b.position() + 41);
		int texture = b.position();
		// The texture name field runs 256 bytes from its start.
		b.put("seafloor_fog.png".getBytes()).position(texture + 256);
		b.putFloat(10).putFloat(0).putInt(4).putShort((short) 1);
		b.put((byte) 0).put("b".getBytes()).position(b.position() + 31 + 32 + 24);
		b.putShort((short) 2).putShort((short) 0);
		b.putFloat(0).putFloat(0).putFloat(0).putFloat(0);
		b.putFloat(0.2F).putFloat(0).putFloat(0).putFloat((float) Math.PI);
		// Trimmed to the bytes actually written.
		return java.util.Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void binaryVerticesTurnWithTheirBoneAndComeBackAtTheWrapWithTheTextureInTheAtlas() {
		new com.a.a_2(RuntimeEnvironment.getApplication());
		ResourceCache cache = new ResourceCache(res);
		Skeleton model = (Skeleton) build(new Ms3dModelLoader(0, res, serve(binary("MS3D000000", 4, 1)), true, cache));
		Geometry fin = model.getChildAt(0);
		assertEquals("fin", fin.getName());
		// The texture is registered under the cache's id, and the fin's first texture uses that
		// same id.
		assertNotNull(com.a.a_2.current().c().get(cache.getId()));
		assertEquals(cache.getId(), fin.textures().get(0).id);
		// First call, frame 1: a quarter turn. Two more calls reach the half turn and hold it. The
		// fourth call wraps to frame 0 and puts the vertex back at (1, 0, 0).
		model.animate();
		assertPoint(0, 1, 0, fin.vertices().point(0));
		model.animate();
		model.animate();
		assertPoint(-1, 0, 0, fin.vertices().point(0));
		assertPoint(0, 0, 0, fin.vertices().point(1));
		model.animate();
		assertPoint(1, 0, 0, fin.vertices().point(0));
	}

	@Test
	public void binaryBadHeaderOrVersionStopsAtTheHeaderAndANegativeCountAtItsSection() {
		// A failed load keeps what was read before the error: nothing past a rejected header.
		String[] headers = {"MS3D000001", "MS3D000000", "MS3D000000"};
		int[] versions = {4, 2, 5};
		for (int i = 0; i < headers.length; i++) {
			Ms3dModelLoader loader = new Ms3dModelLoader(0, res, serve(binary(headers[i], versions[i], 1)), true, new ResourceCache(res));
			loader.loadResource();
			// A null vertex list shows that nothing past the header was read.
			assertNull(headers[i] + versions[i], loader.vertices);
		}
		Ms3dModelLoader loader = new Ms3dModelLoader(0, res, serve(binary("MS3D000000", 3, -1)), true, new ResourceCache(res));
		loader.loadResource();
		assertEquals(1, loader.triangles.size());
		// The triangle read before the bad group count stays, but no part is built without groups.
		assertEquals(0, loader.createModel().numChildren());
	}

	@Test
	public void objFacesGoToTheirNamedPartsWithQuadsSplitAndNegativeIndices() {
		String text = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0.5 1\nvn 0 0 1\nf 1 2 3\no body\n"
				+ "f 1/1/1 2/1/1 3/1/1 4/1/1\ng tail fin\nf -4//1 -2//1 -1//1\n";
		// The face before any "o" line goes to a part of its own, which gives three children.
		Geometry model = build(w.a(y.OBJ, res, serve(text), true, null));
		assertEquals(3, model.numChildren());
		Geometry body = model.getChildByName("body");
		// The quad is split into two triangles with their own vertex copies. Copy 5 is the quad's
		// fourth corner, and it carries vt's v of 1.
		assertEquals(2, body.faces().size());
		assertPoint(0, 1, 0, body.vertices().point(5));
		assertEquals(1, body.vertices().uv(5)[1], 0);
		Geometry tail = model.getChildByName("tail fin");
		assertEquals(1, tail.faces().size());
		// With four vertices, -4, -2 and -1 refer to vertices 1, 3 and 4, so the tail's second
		// vertex is (1, 1, 0). The whole rest of the "g" line, space included, becomes the name.
		assertPoint(1, 1, 0, tail.vertices().point(1));
		assertPoint(0, 0, 1, tail.vertices().normal(1));
	}

	@Test
	public void shippedModelsLoadWithTheirPartsAndTheMs3dTailMoves() {
		for (int i = 1; i <= 4; i++) {
			Geometry fish = build(w.a(y.OBJ, app, "com.weldator.fish3d:raw/aquarium_fish_0" + i + "_obj", true, null));
			// These are the names ModelFish looks up for its tail and fins.
			for (String part : new String[] {"body", "tail", "fin_left", "fin_right"})
				assertNotNull(i + part, fish.getChildByName(part));
		}
		Skeleton fish = (Skeleton) build(w.a(y.MS3D_ASCII, app, "com.weldator.fish3d:raw/haitui_3ds", true, null));
		Geometry body = fish.getChildAt(0);
		assertEquals(12, body.faces().size());
		fish.animate();
		// After one animate call the first vertex has left its rest place, while vertex 2 has not.
		assertFalse(body.vertices().point(0).equals(body.vertices().rest(0)));
		assertEquals(body.vertices().rest(2), body.vertices().point(2));
	}
}
