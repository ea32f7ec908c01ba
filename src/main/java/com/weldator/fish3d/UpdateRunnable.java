/*
 * Runnable that calls its service's onHidden each time it runs; the service returns it from i().
 */
package com.weldator.fish3d;

class UpdateRunnable
  implements Runnable
{

    UpdateRunnable(FishWallpaperService wallpaperservice)
    {
        owner = wallpaperservice;
    }

    @Override
    public void run()
    {
        owner.onHidden();
    }

    final FishWallpaperService owner;
}
