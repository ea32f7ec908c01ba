/*
 * Collects the textures a model names, then build() decodes them, packs them into one atlas bitmap
 * and records each one's region under its material id. Callers add every texture, build once, then
 * use hasTexture and map while making vertices, so their coordinates point into the atlas. getId
 * and getBitmap hand the atlas on. Regions exist only after build, so before it hasTexture is
 * false for every id.
 */
package com.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.a.e.Ms3dTexture;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A texture atlas: the textures a model's materials name are packed side by side into one bitmap,
 * and each material's texture coordinates are mapped into its region of it.
 */
public class ResourceCache {

	public ResourceCache(Resources resources) {
		this.resources = resources;
	}

	public void addTexture(Ms3dTexture texture) {
		textures.add(texture);
	}

	public boolean hasBitmaps() {
		return !textures.isEmpty();
	}

	/**
	 * Decodes every added texture and draws them left to right, top-aligned, into one bitmap as
	 * wide as their widths together and as high as the highest.
	 */
	public void build() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled off each bitmap keeps its pixel size instead of being scaled to the screen
		// density, so the widths summed here match what is drawn.
		options.inScaled = false;
		Bitmap decoded[] = new Bitmap[textures.size()];
		int width = 0;
		int height = 0;
		for (int i = 0; i < decoded.length; i++) {
			String name = ((Ms3dTexture) textures.get(i)).resourceName;
			// getIdentifier accepts the full "package:drawable/name" in name, so the type and
			// package arguments can be null.
			decoded[i] = BitmapFactory.decodeResource(resources, resources.getIdentifier(name, null, null), options);
			width += decoded[i].getWidth();
			height = Math.max(height, decoded[i].getHeight());
		}
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int x = 0;
		// A second build replaces the regions of the first instead of adding to them.
		regions.clear();
		for (int i = 0; i < decoded.length; i++) {
			// With textures 64 and 128 pixels wide and 64 and 32 high, the atlas is 192 by 64 and
			// the second region is {64/192, 0, 128/192, 32/64}, about {0.333, 0, 0.667, 0.5}.
			canvas.drawBitmap(decoded[i], x, 0, null);
			// left, top, width and height of the region, as fractions of the atlas
			regions.put(((Ms3dTexture) textures.get(i)).id, new float[] { (float) x / width, 0,
					(float) decoded[i].getWidth() / width, (float) decoded[i].getHeight() / height });
			x += decoded[i].getWidth();
			// Each decoded bitmap is recycled once it has been drawn, so only the atlas keeps the
			// pixels.
			decoded[i].recycle();
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The atlas's id for the texture manager: the names of its textures, in order. */
	public String getId() {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < textures.size(); i++) {
			if (i > 0)
				id.append('|');
			id.append(((Ms3dTexture) textures.get(i)).resourceName);
		}
		return id.toString();
	}

	/** Whether the built atlas holds the texture of the material with this id. */
	public boolean hasTexture(String materialId) {
		return regions.containsKey(materialId);
	}

	/** Maps the material's texture coordinates (u, v) into its region of the atlas. */
	public float[] map(String materialId, float u, float v) {
		float region[] = (float[]) regions.get(materialId);
		// An id with no region makes region null and throws NullPointerException. In the region
		// {0.333, 0, 0.667, 0.5}, u = 0.5 and v = 1 give 0.333 + 0.5 × 0.667 ≈ 0.667 and 0 + 1 ×
		// 0.5 = 0.5.
		return new float[] { region[0] + u * region[2], region[1] + v * region[3] };
	}

	private final Resources resources;
	/**
	 * The order textures are added sets their left-to-right order in the atlas and in getId.
	 */
	private final ArrayList textures = new ArrayList();
	/**
	 * Material id to {left, top, width, height} as fractions of the atlas; only build fills it.
	 */
	private final HashMap regions = new HashMap();
	private Bitmap bitmap;
}
