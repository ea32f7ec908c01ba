package com.a.c;

import android.os.Handler;

/**
 * Stand-in for the 3D engine's scene controller: a() builds the scene on the first frame and b()
 * updates it on every frame; after each, the renderer posts h() to f() and i() to g() where
 * they are set.
 */
public interface c
{
	void a();

	void b();

	Handler f();

	Handler g();

	Runnable h();

	Runnable i();
}
