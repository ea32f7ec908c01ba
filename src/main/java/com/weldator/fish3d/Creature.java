package com.weldator.fish3d;

import com.engine3d.core.Geometry;

//-------------------------------------------------------------------------------------------------
/**
 * Abstract class for moving creature geometries */
abstract class Creature 
{
	// Parent wallpaper
	final FishLiveWallpaper wallpaper;
	
	// Creature type
	protected int type;
	
	// Geometry model
	protected Geometry model;

	//---------------------------------------------------------------------------------------------
	/**
	 * Creature constructor */
	public Creature(FishLiveWallpaper wp, int t, Geometry m)
	{
		// Subclass constructors read wallpaper, type and model right after super returns, so all
		// three must be assigned here first.
		wallpaper = wp;
		type = t;
		model = m;
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Update creature position */
	public abstract void update();
	
	/**
	 * Give creature a temporary energy boost */
	public abstract void boost();	
}
