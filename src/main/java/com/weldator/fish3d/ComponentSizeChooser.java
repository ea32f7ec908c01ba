/*
 * Passes its attribute list and EglHelper's ES version to ConfigChooserBase, and then filters the
 * configs it is handed with chooseMatchingConfig.
 */
package com.weldator.fish3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first config whose red, green, blue and alpha sizes are the asked ones and whose depth
 * and stencil sizes are at least the asked ones.
 */
class ComponentSizeChooser
	extends ConfigChooserBase
{
	private final int redSize;
	private final int greenSize;
	private final int blueSize;
	private final int alphaSize;
	private final int depthSize;
	private final int stencilSize;

	ComponentSizeChooser(int red, int green, int blue, int alpha, int depth, int stencil)
	{
		// Attribute and value pairs, ended by EGL_NONE as EGL attribute lists require.
		super(new int[] {
				EGL10.EGL_RED_SIZE, red,
				EGL10.EGL_GREEN_SIZE, green,
				EGL10.EGL_BLUE_SIZE, blue,
				EGL10.EGL_ALPHA_SIZE, alpha,
				EGL10.EGL_DEPTH_SIZE, depth,
				EGL10.EGL_STENCIL_SIZE, stencil,
				EGL10.EGL_NONE }, EglHelper.GLES_VERSION);
		redSize = red;
		greenSize = green;
		blueSize = blue;
		alphaSize = alpha;
		depthSize = depth;
		stencilSize = stencil;
	}

	@Override
	EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig configs[])
	{
		for (EGLConfig config : configs)
		{
			// Colour sizes must match exactly, so a request for 5, 6, 5, 0 turns down an 8, 8, 8,
			// 8 config even though it has more bits, while a depth request of 16 accepts a 24-bit
			// depth buffer.
			if (attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize
					&& attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencilSize
					&& attrib(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
					&& attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
					&& attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
					&& attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize)
				return config;
		}
		// Gives null when no config matches, and also for an empty array.
		return null;
	}

	// An attribute the query does not return counts as 0.
	private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
	{
		int value[] = new int[1];
		egl.eglGetConfigAttrib(display, config, attribute, value);
		return value[0];
	}
}
