/*
 * Wallpaper engine for FishWallpaperService; constructing it stores it in the service's engine
 * field. Its callbacks pass through to the base engine, with offset changes logged and touches
 * also given to the service's gesture detector when one has been set.
 */
package com.weldator.fish3d;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class FishWallpaperEngine
 extends BaseWallpaperEngine
{

	final FishWallpaperService owner;

    /**
     * Both service arguments go to the base constructor; only the first becomes owner.
     */
    public FishWallpaperEngine(FishWallpaperService itsService, FishWallpaperService serviceWallpaper, Context context)
    {
        super(itsService, serviceWallpaper, context);
        owner = itsService;
        owner.engine = this;
    }

    @Override
    public final void onCreate(SurfaceHolder surfaceholder)
    {
        super.onCreate(surfaceholder);
    }

    @Override
    public final void onDesiredSizeChanged(int width, int height)
    {
        super.onDesiredSizeChanged(width, height);
    }

    @Override
    public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
        Log.v("UnityWS", "onOffsetsChanged(" + xOffset + ", " + yOffset + ", " + xOffsetStep + ", " + yOffsetStep
        		+ ", " + xPixelOffset + ", " + yPixelOffset + ")");
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    }

    @Override
    public void onTouchEvent(MotionEvent motionevent)
    {
        super.onTouchEvent(motionevent);
        // gestureDetector stays null until setGestureDetector is called, so no touch reaches it
        // before then.
        if(owner.gestureDetector != null)
            owner.gestureDetector.onTouchEvent(motionevent);
        Log.i("Nup2", "onTouchEvent");
    }

    @Override
    public void onVisibilityChanged(boolean flag)
    {
        super.onVisibilityChanged(flag);
    }

}
