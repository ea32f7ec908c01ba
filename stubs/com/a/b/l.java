package com.a.b;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the 3D engine's activity base: on create it makes the shared object b, the scene
 * a and a GLSurfaceView k() drawn by the engine's renderer, then calls the hooks j() (before the
 * renderer is set) and c() (which shows the view). Subclasses build the scene in a() and update
 * it in b().
 */
public class l extends Activity implements com.a.c.c
{
	public p a;
	public com.a.a_2 b;
	private GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		b = new com.a.a_2(this);
		a = new p(this, b);
		k renderer = new k(a, b);
		b.a(renderer);
		view = new GLSurfaceView(this);
		j();
		view.setRenderer(renderer);
		c();
	}

	protected void j()
	{
	}

	protected void c()
	{
		setContentView(view);
	}

	public GLSurfaceView k()
	{
		return view;
	}

	@Override
	public void a()
	{
	}

	@Override
	public void b()
	{
	}

	@Override
	public Handler f()
	{
		return null;
	}

	@Override
	public Handler g()
	{
		return null;
	}

	@Override
	public Runnable h()
	{
		return null;
	}

	@Override
	public Runnable i()
	{
		return null;
	}
}
