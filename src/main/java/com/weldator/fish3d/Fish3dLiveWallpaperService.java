/*
 * Android wallpaper service subclass overriding the engine factory method.
 */
package com.weldator.fish3d;

import android.service.wallpaper.WallpaperService;

public class Fish3dLiveWallpaperService extends WallpaperService {
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return null;
	}
}
