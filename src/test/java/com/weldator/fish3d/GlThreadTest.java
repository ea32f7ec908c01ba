/*
 * Checks the GL setup without native EGL. FakeEgl answers config queries from Config objects whose
 * sizes follow ATTRS, so ComponentSizeChooser can be driven through an exact list of candidates
 * and the spec it asks for can be read back. A window-surface factory runs on its own thread to
 * show that an interrupt ends its wait. A BaseWallpaperEngine is taken through visibility changes,
 * surface loss and destruction with a renderer that fails on any call.
 */
package com.weldator.fish3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlThreadTest
{
	/**
	 * Config.sizes follows this order, and eglGetConfigAttrib finds an attribute's index here, so
	 * Config(8, 8, 8, 0, 24, 8) answers 0 for EGL_ALPHA_SIZE.
	 */
	private static final int ATTRS[] = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
			EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };

	/** A config with its sizes in ATTRS order. */
	static class Config extends EGLConfig
	{
		final int sizes[];

		Config(int... sizes)
		{
			this.sizes = sizes;
		}
	}

	/**
	 * An EGL10 that offers its configs to every spec and answers their sizes. A Proxy would load
	 * EGL10's statics, which need the native EGL.
	 */
	static class FakeEgl implements EGL10
	{
		final Config configs[];
		int spec[];

		FakeEgl(Config... configs)
		{
			this.configs = configs;
		}

		/**
		 * Ignores the display and n: count always gets every config, and when out is given all of
		 * them are copied into it, so out must hold at least configs.length entries. A null out
		 * lets a caller ask for the count first and then fetch the configs.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int n, int[] count)
		{
			this.spec = spec;
			if (out != null)
				System.arraycopy(configs, 0, out, 0, configs.length);
			count[0] = configs.length;
			return true;
		}

		/**
		 * An attribute not in ATTRS leaves value[0] as it was but still returns true; c must be a
		 * Config or the cast throws.
		 */
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value)
		{
			for (int k = 0; k < ATTRS.length; k++)
				if (ATTRS[k] == attribute)
					value[0] = ((Config) c).sizes[k];
			return true;
		}

		/**
		 * These answer false, null or 0 and do nothing else; the window-surface test relies on
		 * eglCreateWindowSurface giving null.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object o) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] a) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int i) { return null; }
		public EGLDisplay eglGetDisplay(Object o) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] a) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface s, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int i, int[] a) { return false; }
		public String eglQueryString(EGLDisplay d, int i) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int i, int[] a) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int i, Object o) { return false; }
	}

	/**
	 * Asks for 8-bit red, green, blue and alpha, depth 16 and stencil 0 on a null display, and
	 * hands back the exception chooseConfig throws; a normal return fails the test.
	 */
	private static IllegalArgumentException chooseError(FakeEgl egl)
	{
		try
		{
			new ComponentSizeChooser(8, 8, 8, 8, 16, 0).chooseConfig(egl, null);
		}
		catch (IllegalArgumentException e)
		{
			return e;
		}
		throw new AssertionError("no error");
	}

	@Test
	public void chooserPicksFirstExactColourWithEnoughDepthAndStencil()
	{
		// Going down the list, the first candidate has red 5, the second alpha 0, the third
		// stencil 0 below 4 and the fourth depth 8 below 16. picked passes with depth 24 and
		// stencil 8, so sizes above the request are accepted. The last config fits too, so the
		// first fit wins, not the closest.
		Config picked = new Config(8, 8, 8, 8, 24, 8);
		FakeEgl egl = new FakeEgl(new Config(5, 6, 5, 8, 24, 8), new Config(8, 8, 8, 0, 24, 8),
				new Config(8, 8, 8, 8, 16, 0), new Config(8, 8, 8, 8, 8, 8), picked, new Config(8, 8, 8, 8, 16, 4));

		assertSame(picked, new ComponentSizeChooser(8, 8, 8, 8, 16, 4).chooseConfig(egl, null));
		assertArrayEquals(new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 4, EGL10.EGL_NONE }, egl.spec);
	}

	@Test
	public void chooserFailsWithoutConfigs()
	{
		assertEquals("No configs match configSpec", chooseError(new FakeEgl()).getMessage());
	}

	@Test
	public void chooserFailsWhenNoConfigFits()
	{
		// Depth 16 and stencil 0 meet the request, but 5, 6, 5 colour with no alpha does not, so
		// nothing passes.
		assertEquals("No config chosen", chooseError(new FakeEgl(new Config(5, 6, 5, 0, 16, 0))).getMessage());
	}

	@Test(timeout = 10000)
	public void windowSurfaceWaitEndsWhenInterrupted() throws Exception
	{
		// Starts non-null so that assertNull proves the thread stored createSurface's null result
		// rather than never getting that far.
		AtomicReference<EGLSurface> surface = new AtomicReference<>(new EGLSurface() {});
		Thread renderThread = new Thread(() -> surface.set(
				new WindowSurfaceFactory().createSurface(new FakeEgl(), null, null, null)));
		renderThread.setDaemon(true);
		renderThread.start();
		// Gives createSurface time to start. The fake's window surface is always null, so only the
		// interrupt should end the call.
		Thread.sleep(50);
		renderThread.interrupt();
		// Bounded, so a wait that ignores the interrupt fails the test instead of hanging it.
		renderThread.join(2000);
		assertFalse(renderThread.isAlive());
		assertNull(surface.get());
	}

	/**
	 * Without a surface EGL never starts (it cannot load here): pausing and resuming leave it alone,
	 * the surface handshake returns and destroying the engine ends its thread cleanly.
	 */
	@Test(timeout = 10000)
	public void engineThreadPausesResumesAndExitsWithoutSurface()
	{
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// A failure on the engine's own thread never reaches JUnit, so the default handler records
		// it for the check at the end; finally restores the old handler for later tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure.set(e));
		try
		{
			FishWallpaperService service = new FishWallpaperService();
			BaseWallpaperEngine engine = new BaseWallpaperEngine(service, service, RuntimeEnvironment.getApplication());
			engine.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			// Any call throws on the GL thread and lands in failure, which proves the renderer is
			// never called without a surface.
			engine.setRenderer((GLSurfaceView.Renderer) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { GLSurfaceView.Renderer.class }, (proxy, method, args) -> {
						throw new AssertionError(method.getName());
					}));
			engine.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			engine.onVisibilityChanged(false);
			engine.onVisibilityChanged(true);
			engine.onSurfaceDestroyed(null);
			engine.onDestroy();

			// Checked straight after onDestroy, so onDestroy must already have waited for the
			// thread to end.
			assertFalse(engine.glThread.isAlive());
			assertNull(failure.get());
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
