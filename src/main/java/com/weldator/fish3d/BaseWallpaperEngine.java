/*
 * Passes WallpaperService callbacks on to one render thread, so changes to the surface and
 * visibility, and the engine's destruction, become calls on that thread. The config chooser and GL
 * wrapper are read only when setRenderer builds the thread, so changing them afterwards has no
 * effect.
 */
package com.weldator.fish3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper engine that draws through a GLRenderThread and hands the surface and visibility
 * changes on to it. setEGLConfigChooser and setGLWrapper must come before setRenderer, which starts
 * the thread; setRenderMode comes after it.
 */
public class BaseWallpaperEngine
	extends WallpaperService.Engine
{
	private ConfigChooser configChooser;
	private GLSurfaceView.GLWrapper glWrapper;
	GLRenderThread glThread;

	/**
	 * The engine belongs to service; the other two arguments are not used.
	 */
	public BaseWallpaperEngine(BaseWallpaperService service, BaseWallpaperService wallpaper, Context context)
	{
		// WallpaperService.Engine is an inner class, so it needs an outer service instance; the
		// qualified super call supplies it.
		service.super();
	}

	public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil)
	{
		configChooser = new ComponentSizeChooser(red, green, blue, alpha, depth, stencil);
	}

	public void setGLWrapper(GLSurfaceView.GLWrapper wrapper)
	{
		glWrapper = wrapper;
	}

	public void setRenderer(GLSurfaceView.Renderer renderer)
	{
		glThread = new GLRenderThread(renderer, configChooser, new DefaultContextFactory(),
				new WindowSurfaceFactory(), glWrapper, 0);
		// The thread starts at once, so the renderer must be ready to be called from that moment.
		glThread.start();
	}

	public void setRenderMode(int renderMode)
	{
		glThread.setRenderMode(renderMode);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder)
	{
		super.onSurfaceCreated(holder);
		glThread.surfaceCreated(holder);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		super.onSurfaceChanged(holder, format, width, height);
		// Only the new size goes to the thread; format is not passed on.
		glThread.onWindowResize(width, height);
	}

	/**
	 * Returns once the render thread has let go of the surface.
	 */
	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		// This runs before super, so the thread lets go of the surface before the engine's own
		// teardown.
		glThread.surfaceDestroyed();
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		if (visible)
			glThread.onResume();
		else
			glThread.onPause();
		// The thread is resumed or paused before the base class hears of the change.
		super.onVisibilityChanged(visible);
	}

	/**
	 * Returns once the render thread has ended.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		glThread.requestExitAndWait();
	}
}
