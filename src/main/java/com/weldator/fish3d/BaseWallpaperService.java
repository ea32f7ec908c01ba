package com.weldator.fish3d;

import android.service.wallpaper.WallpaperService;

/**
 * The wallpaper service whose engines draw through a GLRenderThread; subclasses hand out the engines.
 */
public abstract class BaseWallpaperService
	extends WallpaperService
{
}
