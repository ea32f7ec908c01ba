/*
 * Contract for picking one EGL configuration to use on a given display.
 */
package com.weldator.fish3d;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

interface ConfigChooser 
{
	EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
