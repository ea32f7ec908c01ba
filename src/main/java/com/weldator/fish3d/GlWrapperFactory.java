/*
 * Wraps each GL object passed to wrap in a new com.a.b.f, keeping the given service as owner.
 */
package com.weldator.fish3d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL;

class GlWrapperFactory
 implements GLSurfaceView.GLWrapper
{

	final FishWallpaperService owner;

	GlWrapperFactory(FishWallpaperService itsService) {
		owner = itsService;
	}
	
	@Override
	public GL wrap(GL gl) {
		return new com.a.b.f(gl);
	}

}
