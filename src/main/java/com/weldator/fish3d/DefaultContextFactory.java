/*
 * Implements ContextFactory with a single context attribute, the client version, and nothing
 * shared between contexts.
 */
package com.weldator.fish3d;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates an unshared context for the given OpenGL ES version.
 */
class DefaultContextFactory
	implements ContextFactory
{
	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config, int version)
	{
		// EGL10 has no name for the client-version attribute, so EGL14's constant is used;
		// EGL_NONE ends the list.
		int attribs[] = { EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE };
		// EGL_NO_CONTEXT as the share argument means this context shares objects with no other.
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		egl.eglDestroyContext(display, context);
	}
}
