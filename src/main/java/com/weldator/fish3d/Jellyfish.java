/*
 * Animates a jellyfish that drifts inside a sphere of radius 5 around the origin while its
 * tentacle mesh ripples. spawn picks a start point, a random cruise velocity and tentacle
 * settings, then configureShape fixes the envelope that profile later reads. Each update first
 * bends the mesh with a travelling sine wave scaled by that envelope, then moves the body by the
 * pull and correction computed in the previous tick, then recomputes both forces. applyCorrection
 * ties the ripple rate phaseSpeed to how far speed exceeds cruise speed, and boost raises both
 * fivefold.
 */
package com.weldator.fish3d;

import android.opengl.Matrix;
import android.util.Log;

import com.engine3d.core.Rotation;
import com.engine3d.core.VertexBuffer;
import com.engine3d.objects.ProceduralGeometry;
import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

class Jellyfish extends Creature 
{
	// Velocity vector
	private Vector3f velocity;

	// Cruising velocity vector
	private Vector3f cruiseVelocity;

	// Pull force vector
	private Vector3f pullForce;

	// Correction vector
	private Vector3f correction;

	// Width of swinging tentacles relative to radius of bell
	private float width;

	// Center ordinate of the tentacle shape profile
	private final float bottom;

	// Current phase of the tentacle swing
	// (measured in degrees)
	private float phase;

	// Fixed variable for possible shape types
	private final int parabolicShape = 0;
	private final int circularShape = 1;
	private int shape = parabolicShape;
	private final float swingRange = 180;
	private final float baseWidth = 0.3f;
	private float size;
	private float radius;

	// Default phase increment per tick
	// (automatically scaled with particle speed)
	private float baseSpeed;

	// Current phase increment per tick
	// (different from default while particle is faster than its cruising speed)
	private float phaseSpeed;

	/**
	 * These three mean different things per shape: for the parabola they are the coefficient,
	 * vertex x and vertex height; for the circle they are centre x, radius and top height.
	 */
	private float curvature;
	private float peak;
	private float offset;

	Jellyfish(FishLiveWallpaper wp, int t, float s, float l, String texName,
			int color) 
	{
		// Color packs red in bits 16-23, green in 8-15 and blue in 0-7, so 0x336699 gives channels
		// 0x33, 0x66 and 0x99, with alpha forced to 0xFF.
		super(wp, t, new ProceduralGeometry(s, l, 10, 1, new ColorRgba((color & 0x00FF0000) >>> 16, 
				    (color & 0x0000FF00) >>> 8,  color & 0x000000FF, 0xFF)));
		
		bottom = 0.01f;
		
		size = s;
		// Half the larger dimension; applyPull uses it for the boundary test, and spawn uses it to
		// keep the start point inward.
		radius = Math.max(s, l)/2; 		
		
		model.setName("Fish " + wallpaper.scene.numChildren());
        model.textures().add(texName, wallpaper.textureSource);
        model.setLightingEnabled(false);
        model.setDoubleSided(true);
        model.setDepthTestEnabled(false);
        model.setRadius(radius);        
        
        // Initialize momentum vectors
        velocity = new Vector3f();
        cruiseVelocity = new Vector3f();
        pullForce = new Vector3f();
        correction = new Vector3f();
        
        // Set initial jellyfish position and orientation
        spawn();		
	}

	//---------------------------------------------------------------------------
	private float profile(float x)
	{
		if(shape == parabolicShape)
		{
			// Parabola with its vertex at (peak, offset); update only asks for x between -0.5 and
			// 0.5.
			return curvature*(x - peak)*(x - peak) + offset;
		}
		else if(shape == circularShape)
		{
			return (float)Math.sqrt(offset*offset - (x - curvature)*(x - curvature));
		}
		else
		{
			return 1;
		}
	}
 
	//---------------------------------------------------------------------------
	private void configureShape(float w, float l, float d)
	{
		if(shape == parabolicShape)
		{
			peak = w;
			offset = d;
			
			// Takes the end of [-0.5, 0.5] farther from the vertex so the curve reaches l exactly
			// there: with w 0.3, l 0.5 and d 0.01, x is 0.8, curvature is 0.49/0.64 and
			// profile(-0.5) is 0.5.
			float x = Math.max(Math.abs(w + 0.5f), Math.abs(w - 0.5f));
			curvature = (l - offset)/(x*x);
		}
		else if(shape == circularShape)
		{
			curvature = w;
			
			float x = Math.max(Math.abs(w + 0.5f), Math.abs(w - 0.5f));
			// Circle centred at x = w, sized so that at the farther end of [-0.5, 0.5] profile
			// returns l - d.
			offset = (float)Math.sqrt(x*x + (l - d)*(l - d));
			peak = offset + d;
		}
	}

	//---------------------------------------------------------------------------
	private void spawn()
	{
		
		float length = wallpaper.scene.camera().position.z;
		// Depth is the midpoint between -5 and the camera z, jittered by up to 1.25 either way.
		float z = (-5f + length)/2f
			      + (wallpaper.random.nextFloat() - 0.5f)*5f*0.5f;
		
		// Distance from the z axis is the sphere's cross-section radius at that depth less the
		// body radius.
		double r = Math.sqrt(5f*5f - z*z) - radius;
		
		double theta = 2*Math.PI*wallpaper.random.nextFloat();
		double x = r*Math.cos(theta);
		double y = r*Math.sin(theta);
		
		model.position().x = (float)x;
		model.position().y = (float)y;
		model.position().z = z;

		
		// Get a random velocity vector
		
		velocity.setAll(0.024999999f*wallpaper.random.nextFloat() + 0.005f, 0, 0);

		
		// Each component starts in [0.005, 0.03) with a random sign, except y, which is a random
		// 10 to 50 percent of x.
		velocity.x = (wallpaper.random.nextInt(2) == 0 ? -1 : 1)*(0.024999999f*wallpaper.random.nextFloat() + 0.005f);
		velocity.y = (wallpaper.random.nextInt(2) == 0 ? -1 : 1)*velocity.x*(0.1f + 0.4f*wallpaper.random.nextFloat());
		
		velocity.z = (wallpaper.random.nextInt(2) == 0 ? -1 : 1)*(0.024999999f*wallpaper.random.nextFloat() + 0.005f);
		// 0.57735 is about 1/√3, shrinking the three-axis vector back toward the range of a single
		// component.
		velocity.multiply(0.57735f);
		
		// Set cruise velocity to the initial random velocity
		cruiseVelocity = new Vector3f(velocity);
		
		// Set orientation
		orientToVelocity();
		
		// Factor to scale tentacle speed and width against particle speed
		float factor = velocity.length()/0.03f;
		Log.v("FISH", String.format("scale = %f", factor));
		
		// Set properties of tentacles
		width = baseWidth + 0.4f*factor;
		phase = 180*wallpaper.random.nextFloat();
		// Faster bodies get wider and quicker tentacles: speed 0.015 gives factor 0.5, width 0.5
		// and 2.7 degrees per tick.
		baseSpeed = factor*3 + 1.2f;
		phaseSpeed = baseSpeed;

		// Set profile shape of tentacles
		configureShape(baseWidth, width, bottom);
	}

	//---------------------------------------------------------------------------
	private void applyPull()
	{
		Vector3f position = model.position();
		
		// Requiring a zero pull makes each pull last one tick, because the next call falls into
		// the else branch and clears it.
		if(position.length() + radius >= 5 && pullForce.length() == 0)
		{
			// The redirect aims at the origin, scaled by 0.005 of cruise speed, and is then turned
			// by a random yaw and roll of up to 30 degrees either way.
			float k = 0.005f*cruiseVelocity.length();				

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

	//---------------------------------------------------------------------------
	private void applyCorrection()
	{
		float v = velocity.length();
		float c = cruiseVelocity.length();
		float k = .05f;
		
		// Above cruise speed, 5 percent of the excess is removed per tick and the ripple rate
		// follows the speed ratio, so twice cruise speed ripples twice as fast.
		if(v - c > 0.00001f)
		{
			Vector3f opposition = new Vector3f(-velocity.x, -velocity.y, -velocity.z);
			opposition.normalize();
			opposition.multiply(k*(v - c));
			correction.setAllFrom(opposition);
			phaseSpeed = v*baseSpeed/c;
		}
		else
		{
			correction.setAll(0, 0, 0);
			// Otherwise speed is set to exactly the cruise length, which also lifts a slower body
			// back up to it.
			velocity.multiply(c/v);
			phaseSpeed = baseSpeed;
		}
	}
	
	//---------------------------------------------------------------------------
	private void orientToVelocity()
	{
		float speed = velocity.length();
		if(velocity.length() != 0)
		{
			float horizontal = new Vector3f(velocity.x, 0, velocity.z).length();
			float sign = velocity.y >= 0 ? 1 : -1;
			// b is the elevation in degrees, signed by y; a is the heading in the x-z plane,
			// negated when z >= 0, so (0, 0, 1) gives a = -90 and b = 0, while straight up or down
			// keeps the old heading.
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
	
	//---------------------------------------------------------------------------
	@Override
	public void update() 
	{
		// Shift tentacle phases by current speed
		VertexBuffer vb = model.vertices();
		for(int z = 0; z <= 10; z++)
		{
			// Each of the 11 rows gets a sine shifted 18 degrees per row, so the wave spans 180
			// degrees along the tentacles, scaled by the envelope at (z - 5)/10 and by half the
			// size.
			float distance = (float)Math.sin((phase + 180*z/10.0f)*Math.PI/180)*profile((z - 5)/10.0f)*size/2.0f;
			for(int x = 0; x <= 1; x++)
			{
				// Both vertices of a row move together; x*11 + z spans two runs of 11 entries.
				vb.setDisplacement((x*11 + z), distance);
			}
		}
		phase = (phase + phaseSpeed) % 360;
		
		// Move particle
		Vector3f prevVelocity = new Vector3f(velocity);
		
		// Forces computed at the end of the previous tick are applied here, so each one takes
		// effect a tick later.
		velocity.add(pullForce);
		velocity.add(correction);
		model.position().add(velocity);

		applyPull();
		applyCorrection();
		
		// Reorient if particle direction changed
		if(!prevVelocity.equals(velocity))
		{
			// Skipped when no force changed the velocity this tick.
			orientToVelocity();
		}			
	}

	//---------------------------------------------------------------------------
	@Override
	public void boost() 
	{
		// Sets speed to five times cruise speed whatever it is now; applyCorrection then bleeds
		// the excess off over later ticks.
		velocity.multiply(cruiseVelocity.length()*5/velocity.length());
		phaseSpeed = baseSpeed*5;	}

}
