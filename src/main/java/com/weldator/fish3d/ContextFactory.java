/*
 * EglHelper creates a context after choosing a config, and destroys it when start runs again or in
 * finish; version is the OpenGL ES client version.
 */
package com.weldator.fish3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates and destroys EGL contexts for a display and chosen configuration.
 */
interface ContextFactory 
{
	EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config, int version);
	void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);
}
