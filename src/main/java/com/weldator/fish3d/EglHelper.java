/*
 * Owns one thread's EGL objects for as long as the surface lives. start sets up the display,
 * config and context; createSurface binds a window surface for drawing; swap presents a frame;
 * stop drops the surface but keeps the context; finish releases the context and then the display.
 * A context is made current only on the calling thread, so every call after start belongs on that
 * same thread.
 */
package com.weldator.fish3d;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL display, config, context and window surface of one GLRenderThread. EGL is only taken in
 * start, on the render thread.
 */
class EglHelper
{
	// The renderer draws with GL10, so configs and contexts are for OpenGL ES 1.
	static final int GLES_VERSION = 1;

	private final ConfigChooser configChooser;
	private final ContextFactory contextFactory;
	private final SurfaceFactory surfaceFactory;
	private final GLSurfaceView.GLWrapper glWrapper;

	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLSurface eglSurface;
	EGLConfig eglConfig;
	EGLContext eglContext;

	/**
	 * debugFlags is always 0 and is not used.
	 */
	EglHelper(ConfigChooser chooser, ContextFactory contextFactory, SurfaceFactory surfaceFactory,
			GLSurfaceView.GLWrapper wrapper, int debugFlags)
	{
		configChooser = chooser;
		this.contextFactory = contextFactory;
		this.surfaceFactory = surfaceFactory;
		glWrapper = wrapper;
	}

	/**
	 * Opens the display, chooses the config and creates a new context. stop keeps the context, so a
	 * context left by an earlier start is destroyed first.
	 */
	void start()
	{
		egl = (EGL10) EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// eglInitialize needs an array for the major and minor version, and the values it writes
		// are dropped.
		egl.eglInitialize(eglDisplay, new int[2]);
		eglConfig = configChooser.chooseConfig(egl, eglDisplay);
		if (eglContext != null)
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
		eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig, GLES_VERSION);
		eglSurface = null;
	}

	/**
	 * Replaces the window surface with one for holder, makes it current and returns its GL, wrapped
	 * when a wrapper is set; null when the thread was interrupted before the surface was made.
	 */
	GL createSurface(SurfaceHolder holder)
	{
		// Any old surface is unbound and destroyed first, so a resize or a new holder never leaves
		// two surfaces alive.
		destroySurface();
		eglSurface = surfaceFactory.createSurface(egl, eglDisplay, eglConfig, holder);
		if (eglSurface == null)
			return null;
		// Drawing and reading use the same surface, and the context becomes current on the calling
		// thread.
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		GL gl = eglContext.getGL();
		// The wrapper is applied to each new GL, so it is applied again after every surface
		// change.
		if (glWrapper != null)
			gl = glWrapper.wrap(gl);
		return gl;
	}

	void swap()
	{
		// Presents the frame; this is only meaningful between a successful createSurface and the
		// next stop.
		egl.eglSwapBuffers(eglDisplay, eglSurface);
	}

	void stop()
	{
		// The context survives stop, so the next createSurface can reuse it without another start.
		destroySurface();
	}

	/**
	 * Called when the thread ends, whether or not start ever ran.
	 */
	void finish()
	{
		if (eglContext != null)
		{
			// The context goes before the display, because eglTerminate invalidates the display
			// the context was made on.
			contextFactory.destroyContext(egl, eglDisplay, eglContext);
			eglContext = null;
		}
		if (eglDisplay != null)
		{
			egl.eglTerminate(eglDisplay);
			eglDisplay = null;
		}
	}

	private void destroySurface()
	{
		// A failed creation can leave EGL_NO_SURFACE, which has nothing to destroy.
		if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE)
		{
			// The surface is unbound first, because EGL only defers destroying a surface that is
			// still current.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
					EGL10.EGL_NO_CONTEXT);
			surfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
		}
		eglSurface = null;
	}
}
