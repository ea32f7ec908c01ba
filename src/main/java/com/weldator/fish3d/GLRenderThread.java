/*
 * Runs a GL render loop on its own thread. Callers such as surfaceCreated, surfaceDestroyed,
 * onWindowResize, onPause, onResume, setRenderMode and requestExitAndWait change flags while
 * holding the manager's monitor and then call notifyAll; the loop waits on that same monitor until
 * it can draw or has events to run. Once a surface exists and the manager grants ownership, it
 * starts EGL, creates the window surface, and then calls the renderer's onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame in that order, swapping buffers after each frame. Pausing or
 * losing the surface stops EGL and gives up ownership, and surfaceDestroyed blocks until the loop
 * has released the surface.
 */
package com.weldator.fish3d;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL rendering thread. Takes care of initializing EGL and GL and delegates
 * the drawing to a renderer.
 */
class GLRenderThread extends Thread {

	/**
	 * Its monitor guards every state flag below; both this thread and outside callers lock it and
	 * wait or notify on it.
	 */
	private final GLThreadManager manager = new GLThreadManager(this);

	/**
	 * Holds the thread that currently owns EGL; tryAcquire sets it, and relinquish and
	 * releaseThread clear it.
	 */
	GLRenderThread linked;

	private boolean eglStarted;
	private boolean hasSurface;
	private boolean paused;
	/**
	 * Set once the loop has stopped EGL after the surface went away; surfaceDestroyed waits for
	 * this flag.
	 */
	private boolean surfaceReleased;
	/**
	 * Starts true, so the first drawable pass creates the window surface.
	 */
	private boolean sizeChanged = true;
	private boolean eventPending;
	private ArrayList eventQueue = new ArrayList();
	private EglHelper eglHelper;

	/**
	 * Written by requestExitAndWait and releaseThread; the loop reads it through shouldExit or
	 * while holding the manager lock.
	 */
	public boolean exitRequested = false;
	private int width = 0;
	private int height = 0;
	/**
	 * Forces one frame even in RENDERMODE_WHEN_DIRTY; onResume and an EGL start both set it.
	 */
	private boolean redrawNeeded = true;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private GLSurfaceView.Renderer renderer;
	private ConfigChooser configChooser;
	private ContextFactory eglContextFactory;
	private SurfaceFactory eglWindowSurfaceFactory;
	private GLSurfaceView.GLWrapper glWrapper;
	private int debugFlags;

	public SurfaceHolder surfaceHolder;

	GLRenderThread(GLSurfaceView.Renderer renderer, ConfigChooser configChooser,
			ContextFactory factory, SurfaceFactory surfaceFactory,
			GLSurfaceView.GLWrapper wrapper, int debugFlags) {
		this.renderer = renderer;
		this.configChooser = configChooser;
		this.eglContextFactory = factory;
		this.eglWindowSurfaceFactory = surfaceFactory;
		this.glWrapper = wrapper;
		this.debugFlags = debugFlags;
	}

	/**
	 * The two pending flags persist across iterations, so creating a surface always leads to
	 * onSurfaceChanged, and starting EGL always leads to onSurfaceCreated before any frame is
	 * drawn.
	 */
	private void guardedRun() throws InterruptedException {

		eglHelper = new EglHelper(configChooser, eglContextFactory,
				eglWindowSurfaceFactory, glWrapper, debugFlags);

		boolean surfaceChangePending = true;
		boolean surfaceCreatePending = true;
		GL10 gl = null;
		try {
			while (true) {
				if (shouldExit()) {
					return;
				}
				boolean eglJustStarted;
				boolean createSurface;
				boolean runEvents;
				int w;
				int h;
				// The inner loop re-checks state after every wake-up and leaves it only to exit,
				// to run queued events, or when a frame can be drawn: not paused, surface present,
				// EGL started, positive size, and either a redraw is due or the mode is
				// continuous.
				synchronized (manager) {
					eglJustStarted = false;
					while (true) {
						if (paused) {
							releaseEglHelper();
						}
						// Losing the surface stops EGL only once, then wakes surfaceDestroyed,
						// which is waiting on surfaceReleased.
						if (!hasSurface) {
							if (!surfaceReleased) {
								releaseEglHelper();

								surfaceReleased = true;
								manager.notifyAll();
							}
						} else if ((!eglStarted)
								&& manager.tryAcquire(this)) {

							// EGL starts only if this thread wins the manager's ownership slot;
							// otherwise the loop keeps waiting.
							eglStarted = true;
							eglHelper.start();

							redrawNeeded = true;
							eglJustStarted = true;
						}
						if (exitRequested) {
							return;
						}
						if (eventPending) {
							eventPending = false;
							runEvents = true;
							createSurface = false;
							w = 0;
							h = 0;
							break;
						}
						if (!paused && hasSurface && eglStarted && width > 0
								&& height > 0
								&& (redrawNeeded || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
							createSurface = sizeChanged;
							w = width;
							h = height;
							redrawNeeded = sizeChanged = false;
							runEvents = false;
							// A surface that returns after being released forces a new window
							// surface even when the size has not changed.
							if (hasSurface && surfaceReleased) {
								surfaceReleased = false;
								manager.notifyAll();
								createSurface = true;
							}
							break;
						}
						// An interrupt here throws InterruptedException, which ends run, and the
						// finally blocks still release EGL.
						manager.wait();
					}
				}
				// The event branch set w and h to 0 and skips drawing by continuing at the top of
				// the loop.
				if (runEvents) {
					while (true) {
						Runnable r = dequeueEvent();
						if (r == null)
							break;
						r.run();
						if (shouldExit()) {
							return;
						}
					}
					continue;
				}
				// A fresh EGL start has no window surface or GL state yet, so both surface
				// creation and onSurfaceCreated are forced.
				if (eglJustStarted) {
					createSurface = true;
					surfaceCreatePending = true;
				}
				if (createSurface) {
					gl = (GL10) eglHelper.createSurface(surfaceHolder);
					// Interrupted before a surface was made: the thread ends
					if (gl == null)
						return;
					surfaceChangePending = true;
				}
				if (surfaceCreatePending) {
					renderer.onSurfaceCreated(gl, eglHelper.eglConfig);
					surfaceCreatePending = false;
				}

				// w and h were copied while holding the lock, so the renderer gets one consistent
				// size even if onWindowResize runs concurrently.
				if (surfaceChangePending) {
					renderer.onSurfaceChanged(gl, w, h);
					surfaceChangePending = false;
				}

				if (w > 0 && h > 0) {
					if (gl == null)
						return;

					renderer.onDrawFrame(gl);
					eglHelper.swap();
				}
			}
		} finally {
			// Runs however the loop ends, stopping EGL and releasing ownership before the helper
			// is finished.
			synchronized (manager) {

				releaseEglHelper();

				eglHelper.finish();
			}
		}
	}

	/**
	 * Acts only while eglStarted is set, so repeated calls from the pause and surface-loss paths
	 * stop EGL just once.
	 */
	private void releaseEglHelper() {
		if (eglStarted) {
			eglStarted = false;
			eglHelper.stop();
			manager.relinquish(this);
		}
	}

	private boolean shouldExit() {
		synchronized (manager) {
			return exitRequested;
		}
	}

	/**
	 * Uses this object's own lock, not the manager's, and removes events in first-in, first-out
	 * order.
	 */
	private Runnable dequeueEvent() {
		synchronized (this) {
			if (eventQueue.size() > 0) {
				return (Runnable) eventQueue.remove(0);
			}
		}
		return null;
	}

	/**
	 * Blocks the caller until the render thread marks the surface released, unless the thread has
	 * died or an exit was requested; an interrupt is re-asserted and the wait goes on.
	 */
	public void surfaceDestroyed() {
		synchronized (manager) {
			hasSurface = false;
			manager.notifyAll();
			while (!surfaceReleased && isAlive() && !exitRequested) {
				try {
					manager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Accepts only values from RENDERMODE_WHEN_DIRTY to RENDERMODE_CONTINUOUSLY; switching to
	 * continuous wakes the loop so it draws without a redraw request.
	 */
	public void setRenderMode(int renderMode) {
		if ((renderMode < GLSurfaceView.RENDERMODE_WHEN_DIRTY)
				|| (renderMode > GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
			throw new IllegalArgumentException("renderMode");
		}
		synchronized (manager) {
			this.renderMode = renderMode;
			if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
				manager.notifyAll();
			}
		}
	}

	/**
	 * Setting sizeChanged makes the next frame recreate the window surface and call
	 * onSurfaceChanged with the new size.
	 */
	public void onWindowResize(int w, int h) {
		synchronized (manager) {
			width = w;
			height = h;
			sizeChanged = true;
			manager.notifyAll();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is stored before hasSurface is set inside the lock, so once the loop sees
		// hasSurface it also sees this holder.
		this.surfaceHolder = holder;
		synchronized (manager) {
			hasSurface = true;
			manager.notifyAll();
		}
	}

	public void onPause() {
		synchronized (manager) {
			paused = true;
			manager.notifyAll();
		}
	}

	public void onResume() {
		synchronized (manager) {
			paused = false;
			// Forces one frame after resuming, even in RENDERMODE_WHEN_DIRTY.
			redrawNeeded = true;
			manager.notifyAll();
		}
	}

	/**
	 * Sets the flag and wakes the loop, then joins; if interrupted, it restores the interrupt
	 * status and stops waiting.
	 */
	public void requestExitAndWait() {
		synchronized (manager) {
			exitRequested = true;
			manager.notifyAll();
		}
		try {
			join();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		setName("GLThread " + getId());

		try {
			guardedRun();
		} catch (InterruptedException e) {
			// exit normally
		} finally {
			// Marks the thread as exiting and clears its ownership, whether the loop returned or
			// was interrupted.
			manager.releaseThread(this);
		}
	}

}
