package com.weldator.fish3d;

import com.engine3d.core.Node;
import com.engine3d.types.Vector3f;

//-------------------------------------------------------------------------------------------------
/**
 * Sub-container for a single moving body part of a fish */
class BodyPart 
{
	// Parent fish
	final Fish fish;
	
	// Current body part geometry
	private Node node;
	
	// Base amplitude of phase modulation
	private float baseAmplitude;
	
	// Current amplitude of phase modulation
	private float amplitude;
	
	// Current phase of phase modulation
	// (value is measured in degrees)
	private float phase;
	
	// Default speed
	private float baseSpeed;
	
	// Current speed
	private float speed;
	
	// Rotation offset applied in the previous update
	private float lastOffset;
	
	// Current rotation offset
	private float offset;
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Constructor */
	BodyPart(Fish f, Node n, Vector3f offset, float w, float p)
	{
		fish = f;
		node = n;
		baseAmplitude = amplitude = w;
		node.position().setAllFrom(offset);
		phase = 0;
		baseSpeed = speed = p;
		lastOffset = 0;
		this.offset = 0;
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Update body part position */
	final void update()
	{
		offset = (float)(amplitude*Math.sin(phase*Math.PI/180.0f));
		// Only the change since the last update is added, so rotation y stays at its prior value
		// plus the current swing.
		node.rotation().y += offset - lastOffset;
		lastOffset = offset;
		phase = (phase + speed) % 360;
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Scale body part speed */
	final void scaleSpeed(float factor)
	{
		// Scaling compounds on baseSpeed: scaleSpeed(2) twice gives four times; scaleSpeed(1) just
		// restores speed to baseSpeed.
		baseSpeed *= factor;
		speed = baseSpeed;
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Scale body part amplitude and speed (amplitude grows at half rate above a scale of 1) */
	final void scaleAmplitude(float scale)
	{
		// The whole-fish part keeps both its amplitude and its speed.
		if(node == fish.model)
		{
			// don't modify amplitude of parent fish
			return;
		}
		float amplitudeScale = scale;
		if(amplitudeScale > 1)
		{
			// Above 1, only half of the excess applies to amplitude: scale 5 gives three times the
			// amplitude but five times the speed.
			amplitudeScale = 1 + (amplitudeScale - 1)*0.5f; 
		}
		amplitude = amplitudeScale*baseAmplitude;
		speed = baseSpeed*scale;
	}
}
