package com.weldator.fish3d;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;

/**
 * Creates the renderer and its helpers, then attaches them to each engine it hands out.
 */
public class FishWallpaperService
 extends BaseWallpaperService implements com.a.c.c
{
	public FishWallpaperService ()
	{
        resetTask = new ResetRunnable(this);
        updateTask = new UpdateRunnable(this);
		
	}
	
	public FishWallpaperEngine engine;

	// Rendering variables
	protected Handler workerHandler;
	protected Handler mainHandler;
	protected com.a.a_2 textureSource;
	public   com.a.b.p scene;
	private com.a.b.k renderer;

	// Gesture variables
	public GestureDetector gestureDetector;
	public void setGestureDetector(GestureDetector gestureDetector)
	{
		this.gestureDetector = gestureDetector;
	}

	final Runnable resetTask;
	final Runnable updateTask;

	@Override
	public void a()
	{
	}
	@Override
	public void b()
	{
	}
	public void onVisible()
	{
	}
	public void onHidden()
	{
	}
	
	/**
	 * engine must already be assigned. The engine and textureSource get the same wrapper.
	 */
	protected void setupEngineListeners()
	{
		// Create a new wrapper factory for setting up GL invocation
		GlWrapperFactory wrapper = new GlWrapperFactory(this);
		
		engine.setGLWrapper(wrapper);
		textureSource.a(wrapper);
	}

	@Override
	public Handler f()
	{
		return mainHandler;
	}

	@Override
	public Handler g()
	{
		return workerHandler;
	}

	@Override
	public Runnable h()
	{
		return resetTask;
	}
	
	@Override
	public Runnable i()
	{
		return updateTask;
	}
	
	/**
	 * Compares reqGlEsVersion with 0x20000, the encoding for GLES 2.0.
	 */
	public final void checkGlEs2Support()
	{
		final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
		
		// Check if the GLES2 flag was set
		final ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
		@SuppressWarnings("unused")
		boolean supports2 = info.reqGlEsVersion >= 0x20000;
	}
	
	/**
	 * Runs before any engine is requested. Both handlers are created on the thread running
	 * onCreate and share its looper.
	 */
	@Override
	public void onCreate()
	{
		// Create handlers
		mainHandler = new Handler();
		workerHandler = new Handler();
		
		textureSource = new com.a.a_2(this);
		
		// Create our renderer
        scene = new com.a.b.p(this, textureSource);
        renderer = new com.a.b.k(scene, textureSource);

		textureSource.a(renderer);
	}

	@Override
	public WallpaperService.Engine onCreateEngine()
	{
		// Create a new wallpaper service engine
		try
		{
			engine = new FishWallpaperEngine(this, this, this.getApplicationContext());

			checkGlEs2Support();
			// Enable touch events
			engine.setTouchEventsEnabled(true);
		}
		catch (Exception ex)
		{
			ex.getStackTrace();
		}
		
		// RGBA at 8 bits each, 16-bit depth, no stencil.
		engine.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		setupEngineListeners();
		// Set the content renderer
		engine.setRenderer(renderer);

		engine.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		
		return engine;
	}

	@Override
	public void onDestroy()
	{
		// Call our super class
		super.onDestroy();
	}
	
}
