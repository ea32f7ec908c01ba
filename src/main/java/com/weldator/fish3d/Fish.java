package com.weldator.fish3d;

import android.opengl.Matrix;

import com.engine3d.animation.Skeleton;
import com.engine3d.core.Geometry;
import com.engine3d.core.Node;
import com.engine3d.core.Rotation;
import com.engine3d.types.Vector3f;

import java.util.ArrayList;

//-------------------------------------------------------------------------------------------------
/**
 * Container for a single fish */
class Fish extends Creature 
{
	// Node names of creature parts
	private final String partNames[] = new String[]{"self", "tail", "fin_left", "fin_right"};
	
	// Start positions for each body part of the fish types
	private final Vector3f partOffsets[][] = {
			{new Vector3f( 0.00f, 0, 0.00f), new Vector3f(-0.62f, 0, 0.00f),
			 new Vector3f( 0.15f, 0,-0.13f),new Vector3f( 0.15f, 0, 0.13f)},

			{new Vector3f( 0.00f, 0, 0.00f), new Vector3f(-0.60f, 0, 0.00f),
			 new Vector3f( 0.182f,0,-0.138f),new Vector3f( 0.182f,0, 0.138f)},

			{new Vector3f( 0,     0, 0   ), new Vector3f(-0.58f, 0, 0		),
			 new Vector3f( 0.082f,0,-0.119f),new Vector3f( 0.082f,0, 0.119f)},
			
			{new Vector3f( 0.00f, 0, 0    ), new Vector3f(-0.45f, 0, 0    ),
			 new Vector3f( 0.106f,0,-0.192f),new Vector3f( 0.106f,0, 0.192f)},
			};
	
	// Amplitude of phase modulation for each body part of the fish types
	private final float partAmplitudes[][] = {
			{10, 20, 15, 15},
			{10, 20, 15, 15},
			{10, 20, 15, 15},
			{10, 20, 15, 15},
			};
	
	// Phase increment per tick of phase modulation for each body part of the fish types
	// (values are measured in degrees)
	private final float partPhases[][] = {
			{10, 10, 30,-30},
			{10, 10, 30,-30},
			{10, 10, 30,-30},
			{10, 10, 30,-30},
			};
	
	// List of body parts
	private ArrayList parts;
	
	// Radius of fish (for collision detection)
	private float radius;

	// Velocity vector
	private Vector3f velocity;
	
	// Cruising velocity vector
	// - equal to the default velocity the fish settles to by normal means (e.g. swimming)
	// - does not account for temporary fluctuations in velocity caused by external forces
	//  (pull from walls, tilt correction, etc.)
	private Vector3f baseVelocity;

	// Pull force vector
	private Vector3f pullForce;

	// Correction vector
	private Vector3f correction;

	// Tilt vector
	private Vector3f tiltForce;	
	
	// Homing vector
	private Vector3f seekForce;

	//---------------------------------------------------------------------------------------------
	/**
	 * Constructor */
	Fish(FishLiveWallpaper wp, int t, Geometry m, float r)
	{
		super(wp, t, m);
		
		model.setVertexColorsEnabled(false);
		model.setName("Fish " + wp.scene.numChildren());		
		
		radius = r;
		model.setRadius(radius);
		
		// Build body part lists
		parts = new ArrayList();
		
		// Negative types get no body parts. Types index the four-row offset, amplitude and phase
		// tables, so only 0..3 fit.
		if(t >= 0)
		{
			// Non-static fish (particles)
			for(int i = 0; i < partNames.length; i++)
			{
				Node node;
				// The "self" part swings the whole model; other parts are looked up by child name
				// and skipped when absent, so parts may hold fewer than four.
				if(partNames[i].equalsIgnoreCase("self"))
				{
					node = m;
				}
				else
				{
					node = m.getChildByName(partNames[i]);
				}
				if(node != null) 
				{
					parts.add(new BodyPart(this, node, partOffsets[t][i], partAmplitudes[t][i], partPhases[t][i]));
				}
			}
		}
		
		// Initialize momentum vectors
		velocity = new Vector3f();
		baseVelocity = new Vector3f();
		pullForce = new Vector3f();
		correction = new Vector3f();
		tiltForce = new Vector3f();
		seekForce = new Vector3f();
		
		// Set initial fish position and orientation		
		spawn(t == -1);
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Set initial position and orientation of fish */
	private void spawn(boolean hero)
	{
		// Get a random position on the inner layer and within radius  
		float length = wallpaper.scene.camera().position.z;
		float z = (-5f + length)/2f
			      + (wallpaper.random.nextFloat() - 0.5f)*5f*0.5f;
		
		// Starts well inside the shell: 30% of the ring radius plus up to 0.6 at random.
		double r = (Math.sqrt(5f*5f - z*z) - radius)*0.3f + 0.6f*wallpaper.random.nextFloat();
		
		double theta = 2*Math.PI*wallpaper.random.nextFloat();
		double x = r*Math.cos(theta);
		double y = r*Math.sin(theta);
		
		model.position().x = (float)x;
		model.position().y = (float)y;
		model.position().z = z;

		
		// Get a random velocity vector
		velocity.setAll(0.02f*wallpaper.random.nextFloat() + 0.01f, 0, 0);
		
		velocity.x = (wallpaper.random.nextInt(2) == 0 ? -1 : 1)*(0.02f*wallpaper.random.nextFloat() + 0.01f);
		// |y| is always twice |x|, so every fish climbs or dives at the same steep ratio.
		velocity.y = (wallpaper.random.nextInt(2) == 0 ? -1 : 1)*velocity.x*2.0f;		// Set Y relative to X
		velocity.z = (wallpaper.random.nextInt(2) == 0 ? -1 : 1)*(0.02f*wallpaper.random.nextFloat() + 0.01f);
		// 0.57735 is about 1/sqrt(3), keeping the overall length near the per-axis range.
		velocity.multiply(0.57735f);
		
		if(hero)
		{
			// The hero swims three times faster. Body-part speeds are then scaled by speed/0.03,
			// e.g. a speed of 0.03 leaves them unchanged.
			velocity.multiply(3.0f);
		}
		
		// Set cruise velocity to the initial random velocity
		baseVelocity = new Vector3f(velocity);
		
		// Set orientation
		orientToVelocity();
		
		// Factor to scale body part speed against particle speed
		float factor = velocity.length()/0.03f;
		
		// Set default speed of body parts
		for(int i = 0; i < parts.size(); i++)
		{
			((BodyPart)parts.get(i)).scaleSpeed(factor);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Apply pull force when fish intersects the sphere of radius 5 */
	private void applyPull()
	{
		Vector3f position = model.position();
		
		// Pull is only set when the fish touches the shell and none was set last tick, so it lasts
		// exactly one tick.
		if(position.length() + radius >= 5 && pullForce.length() == 0)
		{
			// On the camera side (z above a third of camera z) the rebound is 50 times stronger
			// than on the far side, moving fish away from the viewer quickly.
			float k = (position.z > wallpaper.scene.camera().position.z/3.0f ? 0.5f : 0.01f)*baseVelocity.length();

			Vector3f redirect = new Vector3f(-position.x, -position.y, -position.z); 
			redirect.multiply(k);
			float a = -30 + 60*wallpaper.random.nextFloat();
			float b = -30 + 60*wallpaper.random.nextFloat();
			
			Rotation rotation = new Rotation();
			rotation.rotate(a, 0, 1, 0);
			rotation.rotate(b, 0, 0, 1);
			
			float matrix[] = new float[16];
			float result[] = new float[4];
			
			rotation.getMatrix(matrix, 0);
			Matrix.multiplyMV(result, 0, matrix, 0, new float[]{redirect.x, redirect.y, redirect.z, 1}, 0); 

			pullForce.setAll(result[0], result[1], result[2]);
		}
		else
		{
			pullForce.setAll(0, 0, 0);
		}
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Apply correction force to gradually reverse input forces */
	private void applyCorrection()
	{
		float v = velocity.length();
		float c = baseVelocity.length();
		float k = .08f;
		
		// Above cruise speed, velocity decays by 8% of the excess each tick and parts swing harder
		// by v/c. Otherwise speed snaps to cruise and scaleSpeed(1) restores part speeds without
		// changing their base.
		if(v - c > 0.00005f)
		{
			Vector3f opposition = new Vector3f(-velocity.x, -velocity.y, -velocity.z);
			opposition.normalize();
			opposition.multiply(k*(v - c));
			correction.setAllFrom(opposition);
			for(int i = 0; i < parts.size(); i++)
			{
				((BodyPart)parts.get(i)).scaleAmplitude(v/c);
			}		
		}
		else
		{
			correction.setAll(0, 0, 0);
			velocity.multiply(c/v);
			for(int i = 0; i < parts.size(); i++)
			{
				((BodyPart)parts.get(i)).scaleSpeed(1.0f);
			}		
		}
	}
	
	//---------------------------------------------------------------------------------------------
	/**
	 * Apply tilt force when the fish is tilted more than 25 degrees */
	private void applyTilt()
	{
		// Past 25 degrees of pitch, pushes at 2% of cruise speed along the heading tilted 90
		// degrees back toward level, flattening the pitch.
		if(Math.abs(model.rotation().z) > 25)
		{
			float a = model.rotation().y;
			float b = model.rotation().z > 0 ? model.rotation().z - 90 : model.rotation().z + 90; 
			float k = 0.02f*baseVelocity.length();
			
			Rotation rotation = new Rotation();
			rotation.rotate(a, 0, 1, 0);
			rotation.rotate(b, 0, 0, 1);
			
			float matrix[] = new float[16];
			float result[] = new float[4];
			
			rotation.getMatrix(matrix, 0);
			Matrix.multiplyMV(result, 0, matrix, 0, new float[]{k, 0, 0, 1}, 0); 

			tiltForce.setAll(result[0], result[1], result[2]);
		}
		else
		{
			tiltForce.setAll(0, 0, 0);
		}
	}	

	//---------------------------------------------------------------------------------------------
	/**
	 * Apply home seeking force for target fish */
	private void applySeek()
	{
		// Fish with negative type get no seek, so their seekForce stays zero; others drift toward
		// targets[type] at 0.001 per tick while more than 2 away.
		if(type >= 0)
		{
			Vector3f target = wallpaper.targets[type];
			if(Vector3f.distance(model.position(), target) > 2)
			{
				seekForce.setAllFrom(target);
				seekForce.subtract(model.position());
				seekForce.normalize();
				seekForce.multiply(1.0f/1000.0f);
			}
			else
			{
				seekForce.setAll(0, 0, 0);
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------
	private void orientToVelocity()
	{
		float speed = velocity.length();
		// b is pitch in degrees signed by y; a is heading around y signed by z. Purely vertical
		// motion keeps the current heading.
		if(velocity.length() != 0)
		{
			float horizontal = new Vector3f(velocity.x, 0, velocity.z).length();
			float sign = velocity.y >= 0 ? 1 : -1;
			double b =  sign*(horizontal == 0 ? 90 : Math.acos(horizontal/speed)*180/Math.PI);
			
			double a;
			if(horizontal == 0)
			{
				a = model.rotation().y;
			}
			else
			{
				sign = velocity.z >= 0 ? -1 : 1;
				a =  sign*(velocity.x == 0 ? 90 : Math.acos(velocity.x/horizontal)*180/Math.PI);
			}
			
			model.rotation().setAll(0, (float)a, (float)b);					
		}	
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Update fish position and body parts */
	@Override
	public void update() 
	{
		// Move particle 
		Vector3f prevVelocity = new Vector3f(velocity);		

		velocity.add(pullForce);
		velocity.add(correction);
		// Tilt is skipped on a pull tick so it cannot work against the wall rebound.
		if(pullForce.isZero())
		{
			velocity.add(tiltForce);
		}
		velocity.add(seekForce);
		// Forces from the previous tick are applied before new ones are computed, so each force
		// acts one tick late.
		model.position().add(velocity);
		
		applyPull();
		applyCorrection();
		applyTilt();
		applySeek();
		
		// Reorient if particle direction changed
		if(!prevVelocity.equals(velocity))
		{
			orientToVelocity();
		}			
		
		// Update body parts
		if(model instanceof Skeleton)
		{
			((Skeleton)model).animate();
		}
		else
		{
			// Skeleton models animate themselves; other models swing each body part with its own
			// oscillator.
			for(int i = 0; i < parts.size(); i++)
			{
				((BodyPart)parts.get(i)).update();
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Give fish an energy boost to escape other fish */
	@Override
	public void boost() 
	{
		// boost speed
		velocity.multiply(baseVelocity.length()*5/velocity.length());

		// boost body part speed and amplitude
		for(int i = 0; i < parts.size(); i++)
		{
			((BodyPart)parts.get(i)).scaleAmplitude(5.0f);
		}
	}
}
