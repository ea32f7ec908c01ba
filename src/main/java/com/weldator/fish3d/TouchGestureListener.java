package com.weldator.fish3d;

import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

//-------------------------------------------------------------------------------------------------
/**
 * Touch gesture listener class for the particle system */
public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener
{
	// Parent wallpaper
	final FishLiveWallpaper wallpaper;
	
    //---------------------------------------------------------------------------------------------
	/**
	 * Constructor */
    public TouchGestureListener(FishLiveWallpaper wp)
    {
    	wallpaper = wp;
    }
	
    //---------------------------------------------------------------------------------------------
	/**
	 * called when a double tap occurs */
    @Override
    public boolean onDoubleTap(MotionEvent e) 
    {
       Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");

       // Consumes the double tap; only its coordinates are logged.
       return true;
   }
    
	//---------------------------------------------------------------------------------------------
	/**
	 * called when the down motion event of a single tap occurs */
    @Override
    public boolean onDown(MotionEvent event) 
    {
		int x = (int)event.getX();
		int y = (int)event.getY(); 

		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// A later down event never replaces an existing dragStart, so the first press position
			// is kept.
			if(wallpaper.dragStart == null)
			{
				// Beginning of drag
				wallpaper.dragStart = new Point(x, y);
			}
		}

       // Returning true marks the down event as handled.
       return true; 
   }
}
