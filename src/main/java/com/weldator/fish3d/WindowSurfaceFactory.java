package com.weldator.fish3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class WindowSurfaceFactory implements SurfaceFactory 
{
	@Override
	public EGLSurface createSurface(EGL10 egl, EGLDisplay d, EGLConfig c, Object view) 
	{
		EGLSurface s = null;
		
		// Blocks until a window surface exists, retrying every 10 ms; any exception thrown by the
		// create call is treated as a failure and retried. An interrupt ends the wait with null.
		while(s == null)
		{
			try
			{
				s = egl.eglCreateWindowSurface(d, c, view, null);
				// EGL answers a failure with its no-surface value
				if(s == EGL10.EGL_NO_SURFACE)
					s = null;
			}
			catch(Throwable t)
			{}
			
			// Wait a bit before retrying until a surface is created
			if(s == null)
			{
				try
				{
					Thread.sleep(10);
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
		
		return s;
   }
	
   @Override
   public void destroySurface(EGL10 egl, EGLDisplay d, EGLSurface s) 
   {
	   egl.eglDestroySurface(d, s);
   }
}
