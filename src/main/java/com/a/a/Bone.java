/*
 * Holds one bone's rest pose and keyed motion and turns them into matrices for skinning. setParent
 * must come before init, because init reads the parent to build the absolute rest matrix and its
 * inverse. After that, getSkinMatrix combines the animated absolute matrix for any frame with that
 * inverse. The keys sit in TreeMaps, so floor and ceiling lookups find the keys on either side of
 * a frame.
 */
package com.a.a;

import android.opengl.Matrix;

import com.engine3d.types.Vector3f;

import java.util.Map;
import java.util.TreeMap;

/**
 * A bone of an MS3D skeleton. Its rest pose is a position and Euler rotation (radians) relative to
 * its parent; its keys, by frame, move and turn it from that rest pose.
 */
public class Bone {

	public Bone(String name, String parentName, Vector3f position, Vector3f rotation) {
		this.name = name;
		this.parentName = parentName;
		this.position = position;
		this.rotation = rotation;
	}

	public String getName() {
		return name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParent(Bone parent) {
		this.parent = parent;
	}

	public void addPositionKey(int frame, Vector3f position) {
		positionKeys.put(Integer.valueOf(frame), position);
	}

	public void addRotationKey(int frame, Vector3f rotation) {
		rotationKeys.put(Integer.valueOf(frame), rotation);
	}

	/**
	 * Sets the rest matrices: relative to the parent, absolute through it, and the absolute one's
	 * inverse. A parent not yet initialised is initialised first.
	 */
	public void init() {
		relative = matrix(position, rotation);
		absolute = new float[16];
		if (parent == null) {
			System.arraycopy(relative, 0, absolute, 0, 16);
		} else {
			// Initialising the parent on demand lets bones be initialised in any order; absolute
			// stays null until init runs, which is how an uninitialised bone is recognised.
			if (parent.absolute == null)
				parent.init();
			Matrix.multiplyMM(absolute, 0, parent.absolute, 0, relative, 0);
		}
		// The inverse takes a vertex from model space into this bone's rest space; invertM writes
		// into the array made with the object.
		Matrix.invertM(inverseAbsolute, 0, absolute, 0);
	}

	/** The matrix that takes a vertex from its rest position to where this bone puts it at frame. */
	public float[] getSkinMatrix(int frame) {
		float skin[] = new float[16];
		// This undoes the rest pose and applies the animated one. With no keys both key vectors
		// are zero, the key matrix is the identity, and the skin matrix comes out as the identity
		// too.
		Matrix.multiplyMM(skin, 0, animated(frame), 0, inverseAbsolute, 0);
		return skin;
	}

	/** The absolute matrix at frame: the parent's, times the rest pose moved by the keys. */
	private float[] animated(int frame) {
		float local[] = new float[16];
		// The keyed motion is applied after the rest transform, so it acts in the bone's own rest
		// frame.
		Matrix.multiplyMM(local, 0, relative, 0, matrix(interpolate(positionKeys, frame), interpolate(rotationKeys, frame)), 0);
		if (parent == null)
			return local;
		float m[] = new float[16];
		// The parent goes first so the chain composes from root to leaf, the same way init builds
		// absolute.
		Matrix.multiplyMM(m, 0, parent.animated(frame), 0, local, 0);
		return m;
	}

	/** Translation by position after the rotation about x, then y, then z. */
	private static float[] matrix(Vector3f position, Vector3f rotation) {
		float m[] = new float[16];
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, position.x, position.y, position.z);
		// rotateM takes degrees, so the radians are converted. Multiplying by z, then y, then x
		// means a vector is turned about x first.
		Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation.z), 0, 0, 1);
		Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation.y), 0, 1, 0);
		Matrix.rotateM(m, 0, (float) Math.toDegrees(rotation.x), 1, 0, 0);
		return m;
	}

	/**
	 * The value at frame, linear between the keys around it; the first key holds before it and
	 * the last after it. No keys give zero.
	 */
	private static Vector3f interpolate(TreeMap<Integer, Vector3f> keys, int frame) {
		Map.Entry<Integer, Vector3f> before = keys.floorEntry(Integer.valueOf(frame));
		Map.Entry<Integer, Vector3f> after = keys.ceilingEntry(Integer.valueOf(frame));
		if (before == null)
			return after == null ? new Vector3f() : after.getValue();
		// An exact match returns that key without dividing. When frame equals a key, floor and
		// ceiling are the same entry, so this check also keeps the divisor below from being zero.
		if (after == null || before.getKey().intValue() == frame)
			return before.getValue();
		// Keys at frames 10 and 20 with frame 14 give t = 4 / 10 = 0.4, so values 0 and 5
		// interpolate to 2.
		float t = (float) (frame - before.getKey()) / (after.getKey() - before.getKey());
		Vector3f a = before.getValue();
		Vector3f b = after.getValue();
		return new Vector3f(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}

	private final String name;
	private final String parentName;
	private final Vector3f position;
	private final Vector3f rotation;
	private final TreeMap<Integer, Vector3f> positionKeys = new TreeMap<Integer, Vector3f>();
	private final TreeMap<Integer, Vector3f> rotationKeys = new TreeMap<Integer, Vector3f>();
	private final float inverseAbsolute[] = new float[16];
	private Bone parent;
	private float relative[];
	private float absolute[];
}
