/*
 * Skins parts rigidly: each bound vertex follows exactly one bone. bind is called for each vertex
 * while parts are built, setFrames before animation starts, and animate once per frame. Each
 * bone's skin matrix is worked out fresh each frame, and the vertex positions are overwritten in
 * their own buffers.
 */
package com.engine3d.animation;

import android.opengl.Matrix;

import com.a.a.Bone;
import com.engine3d.core.Geometry;
import com.engine3d.core.VertexBuffer;
import com.engine3d.types.Vector3f;

import java.util.ArrayList;

/**
 * A model moved by bones. Its parts are the wrapped geometry's children; each vertex bound to a
 * bone is put, on every frame, where that bone carries its rest position.
 */
public class Skeleton extends Geometry {

	public Skeleton(Geometry geometry, ArrayList bones) {
		super(0, 0);
		this.geometry = geometry;
		this.bones = bones;
	}

	public void setFrames(int frameCount, int currentFrame) {
		this.frameCount = frameCount;
		this.currentFrame = currentFrame;
	}

	/** Binds vertex index of vertices to the bone at boneId; an id out of range binds nothing. */
	public void bind(VertexBuffer vertices, int index, int boneId) {
		// A binding keeps the buffer as well as the index, because an index is only unique within
		// one part.
		if (boneId >= 0 && boneId < bones.size())
			bindings.add(new Binding(vertices, index, boneId));
	}

	/** Steps to the next frame, back to 0 at the frame count, and moves the bound vertices. */
	public void animate() {
		currentFrame++;
		// With frameCount 0 or 1 the frame stays at 0. With 3 and setFrames(3, 0) the frames shown
		// run 1, 2, 0, 1, and so on, so the frame given to setFrames is the one before the first
		// frame shown.
		if (currentFrame >= frameCount)
			currentFrame = 0;
		// One skin matrix per bone, computed once per frame however many vertices share it.
		float skins[][] = new float[bones.size()][];
		for (int i = 0; i < skins.length; i++)
			skins[i] = ((Bone) bones.get(i)).getSkinMatrix(currentFrame);
		float in[] = new float[4];
		float out[] = new float[4];
		for (int i = 0; i < bindings.size(); i++) {
			Binding binding = (Binding) bindings.get(i);
			Vector3f rest = binding.vertices.rest(binding.index);
			in[0] = rest.x;
			in[1] = rest.y;
			in[2] = rest.z;
			// w = 1 so the translation part of the skin matrix applies.
			in[3] = 1;
			Matrix.multiplyMV(out, 0, skins[binding.boneId], 0, in, 0);
			// Only positions are skinned; normals are left as they were built.
			binding.vertices.point(binding.index).setAll(out[0], out[1], out[2]);
		}
	}

	// The parts live in the wrapped geometry, which the loader fills after this is made.

	@Override
	public void addChild(Geometry child) {
		geometry.addChild(child);
	}

	@Override
	public int numChildren() {
		return geometry.numChildren();
	}

	@Override
	public Geometry getChildAt(int i) {
		return geometry.getChildAt(i);
	}

	@Override
	public Geometry getChildByName(String name) {
		return geometry.getChildByName(name);
	}

	private static class Binding {

		Binding(VertexBuffer vertices, int index, int boneId) {
			this.vertices = vertices;
			this.index = index;
			this.boneId = boneId;
		}

		final VertexBuffer vertices;
		final int index;
		final int boneId;
	}

	private final Geometry geometry;
	private final ArrayList bones;
	/**
	 * One entry per bound vertex, in bind order, which may span the buffers of several parts.
	 */
	private final ArrayList bindings = new ArrayList();
	private int frameCount;
	private int currentFrame;
}
