/*
 * Base for fish: holds the owning activity, an index and the mesh model; subclasses supply
 * per-frame update and brake.
 */
package com.weldator.fish3d;

abstract class AbstractFish {
	protected int index;
	protected com.engine3d.core.Geometry model;
	final MainActivity activity;
	
	public AbstractFish(MainActivity activity, int index, com.engine3d.core.Geometry model) {
		this.activity = activity;
		this.index = index;
		this.model = model;
	}
	
	public abstract void update();    
    public abstract void brake();
}
