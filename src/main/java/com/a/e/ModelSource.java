/*
 * loadResource must run before createModel, which builds from what was parsed.
 */
package com.a.e;

import com.engine3d.core.Geometry;

/**
 * A model read from a raw resource: loadResource() parses it, then createModel() builds it.
 */
public interface ModelSource {

	void loadResource();

	Geometry createModel();
}
