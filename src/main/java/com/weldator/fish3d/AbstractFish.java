package com.weldator.fish3d;

/**
 * Base for fish: subclasses advance one step per update and react to brake.
 */
abstract class AbstractFish {
	protected int index;
	protected com.a.b.i model;
	final MainActivity activity;
	
	public AbstractFish(MainActivity activity, int index, com.a.b.i model) {
		this.activity = activity;
		this.index = index;
		this.model = model;
	}
	
	public abstract void update();    
    public abstract void brake();
}
