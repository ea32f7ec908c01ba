/*
 * Runnable that calls its service's onVisible each time it runs; the service returns it from h().
 */
package com.weldator.fish3d;

class ResetRunnable
  implements Runnable
{

	final FishWallpaperService owner;

    ResetRunnable(FishWallpaperService wallpaperservice)
    {
        owner = wallpaperservice;
    }

    @Override
    public void run()
    {
        owner.onVisible();
    }
}
