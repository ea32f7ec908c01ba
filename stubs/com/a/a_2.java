package com.a;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.engine3d.core.TextureManager;

/**
 * Stand-in for the 3D engine's shared object: the context its resources come from and its texture
 * manager c(). Nothing is drawn, so it keeps neither the renderer nor the GL wrapper it is handed.
 * The latest one made is current(), for loaders that reach the texture manager without being
 * handed it.
 */
public class a_2
{
	private static a_2 current;

	final Context context;
	private final TextureManager textureManager = new TextureManager();

	public a_2(Context context)
	{
		this.context = context;
		current = this;
	}

	public static a_2 current()
	{
		return current;
	}

	public TextureManager c()
	{
		return textureManager;
	}

	public void a(com.a.b.k renderer)
	{
	}

	public void a(GLSurfaceView.GLWrapper wrapper)
	{
	}
}
