/*
 * Holds an EGL attribute list and asks EGL for every config that matches it, then lets a
 * subclass's chooseMatchingConfig pick one; version 2 adds the ES 2 renderable type to the list.
 * No match, or a null pick, throws IllegalArgumentException.
 */
package com.weldator.fish3d;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class ConfigChooserBase
    implements ConfigChooser
{

    public ConfigChooserBase(int spec[], int version)
    {
        // This must be set first, because buildConfigSpec reads glesVersion.
        glesVersion = version;
        configSpec = buildConfigSpec(spec);
    }

    private int[] buildConfigSpec(int spec[])
    {
        int result[] = spec;
        if(glesVersion == 2)
        {
            int i = spec.length;
            // spec must end in EGL_NONE, and that slot is replaced: a 5-entry spec becomes 7
            // entries, with the first 4 copied, then the renderable-type pair and a new EGL_NONE.
            result = new int[i + 2];
            // replace the trailing EGL_NONE with EGL_RENDERABLE_TYPE = EGL_OPENGL_ES2_BIT, EGL_NONE
            System.arraycopy(spec, 0, result, 0, i - 1);
            result[i - 1] = EGL10.EGL_RENDERABLE_TYPE;
            result[i] = EGL14.EGL_OPENGL_ES2_BIT;
            result[i + 1] = EGL10.EGL_NONE;
        }
        return result;
    }

    abstract EGLConfig chooseMatchingConfig(EGL10 egl10, EGLDisplay egldisplay, EGLConfig configs[]);

    @Override
    public EGLConfig chooseConfig(EGL10 egl10, EGLDisplay egldisplay)
    {
        int count[] = new int[1];
        // Passing a null array only fills count, which sizes the second call.
        egl10.eglChooseConfig(egldisplay, configSpec, null, 0, count);
        int i = count[0];
        if(i <= 0)
            throw new IllegalArgumentException("No configs match configSpec");
        EGLConfig configs[] = new EGLConfig[i];
        egl10.eglChooseConfig(egldisplay, configSpec, configs, i, count);
        EGLConfig eglconfig = chooseMatchingConfig(egl10, egldisplay, configs);
        if(eglconfig == null)
        {
            throw new IllegalArgumentException("No config chosen");
        } else
        {
            return eglconfig;
        }
    }

    protected int configSpec[];
    protected int glesVersion;
}
