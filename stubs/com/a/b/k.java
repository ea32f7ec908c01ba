package com.a.b;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the 3D engine's renderer. It draws nothing: on the first frame after a surface is
 * created it empties the scene and calls the controller's a(), and on every frame its b(), posting
 * h() to f() and i() to g() after them.
 */
public class k implements GLSurfaceView.Renderer
{
	private final p scene;
	private boolean built;

	public k(p scene, com.a.a_2 shared)
	{
		this.scene = scene;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		built = false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		com.a.c.c controller = scene.controller;
		if(!built)
		{
			scene.reset();
			controller.a();
			post(controller.f(), controller.h());
			built = true;
		}
		controller.b();
		post(controller.g(), controller.i());
	}

	private static void post(Handler handler, Runnable runnable)
	{
		if(handler != null && runnable != null)
			handler.post(runnable);
	}
}
