/*
 * Pairs creating an EGL surface for a view object with destroying it later on the same display.
 */
package com.weldator.fish3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

interface SurfaceFactory 
{
	public EGLSurface createSurface(EGL10 egl, EGLDisplay d, EGLConfig c, Object view);
	public void destroySurface(EGL10 egl, EGLDisplay d, EGLSurface s);
}
