/*
 * Builds the aquarium scene and runs it through two hooks: a() builds everything once from the
 * saved settings, and b() advances one frame. Input reaches b() only through the fields tiltX,
 * tiltY and dragStart, which b() reads every frame. A fish's type indexes modelNames, the model
 * cache and targets alike. refreshTargets keeps each target at the mean position of that type's
 * fish.
 */
package com.weldator.fish3d;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;

import com.engine3d.core.Geometry;
import com.engine3d.core.Node;
import com.engine3d.types.ColorRgba;
import com.engine3d.types.Vector3f;

import java.util.ArrayList;
import java.util.Random;

/**
 * The live wallpaper: the aquarium's fish swim in the scene the base service renders, inside the
 * turning sea-floor backdrop that the "background" setting picks, the camera
 * follows the tilt of the device, and a touched fish dashes away.
 */
public class FishLiveWallpaper extends FishWallpaperService
{
	// Resting vertical tilt, as GravitySensorListener writes it with the sensor setting off
	private static final float RESTING_TILT_Y = -0.6118297f;

	/**
	 * A fish's type is its index in this array, and models and targets are indexed the same way.
	 */
	private final String modelNames[] = {
			"com.weldator.fish3d:raw/aquarium_fish_01_obj", "com.weldator.fish3d:raw/aquarium_fish_02_obj",
			"com.weldator.fish3d:raw/aquarium_fish_03_obj", "com.weldator.fish3d:raw/aquarium_fish_04_obj"};

	// The sea floor of each "background" value, as in the settings preview
	private final int seaFloors[] = {R.drawable.seafloor_fog, R.drawable.seafloor_coral,
			R.drawable.seafloor_boat, R.drawable.seafloor_bright};

	final Random random = new Random();

	// Centre of each fish type, which its fish seek
	Vector3f targets[];

	boolean accelEnabled;
	float tiltX;
	/**
	 * Starting at the resting value puts the camera at y = 8 × 0 = 0 until the first reading
	 * arrives.
	 */
	float tiltY = RESTING_TILT_Y;

	// Pending touch, picked on the next frame
	Point dragStart;

	private Geometry models[];
	private com.a.d.b backdrop;
	private ArrayList creatures;
	private SensorManager sensorManager;
	private GravitySensorListener gravityListener;

	//---------------------------------------------------------------------------------------------
	/**
	 * Builds the aquarium on the first frame: the light, the backdrop with the sea floor that
	 * "background" picks (fog for an unknown value), "fish_count" fish on copies of the models,
	 * the tilt sensor and the touch gestures. */
	@Override
	public void a()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		scene.camera().position.z = 3;
		scene.camera().d.a(0.21f);
		scene.camera().d.b(0.1f);
		scene.camera().d.c(100);

		com.a.f.i light = new com.a.f.i();
		light.e.a(512, 512, 512, 255);
		scene.e().a(light);
		backdrop = new com.a.d.b(5, 20, 15, new ColorRgba(512, 512, 512, 255), true);
		backdrop.setDoubleSided(true);
		int background = preferences.getInt("background", 0);
		// A setting out of range, such as 7 or -1, falls back to index 0.
		Bitmap bitmap = com.a.b_2.a(seaFloors[background >= 0 && background < seaFloors.length ? background : 0], textureSource);
		textureSource.c().addBitmap(bitmap, "sea_floor", true);
		bitmap.recycle();
		// The name "sea_floor" ties this texture entry to the bitmap added under the same name
		// above.
		backdrop.textures().add("sea_floor", textureSource);
		scene.a(backdrop);

		models = new Geometry[modelNames.length];
		creatures = new ArrayList();
		// The default is 8; a count of 0 or less builds no fish and leaves every target at the
		// origin.
		int count = preferences.getInt("fish_count", 8);
		for(int i = 0; i < count; i++)
		{
			// Types are drawn at random for each fish, so a type may get no fish, and then its
			// model is never loaded.
			int type = random.nextInt(modelNames.length);
			Fish fish = new Fish(this, type, model(type).J(), 1.2f);
			scene.a(fish.model);
			creatures.add(fish);
		}
		// Every entry must be a vector of its own, because refreshTargets resets and sums them in
		// place.
		targets = new Vector3f[modelNames.length];
		for(int i = 0; i < targets.length; i++)
		{
			targets[i] = new Vector3f();
		}
		refreshTargets();

		accelEnabled = preferences.getBoolean("sensor_suppor", true);
		// The guard keeps a single registration if a() runs again; onDestroy removes it.
		if(gravityListener == null)
		{
			gravityListener = new GravitySensorListener(this);
			sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			sensorManager.registerListener(gravityListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
		}
		// The detector's handler runs on the main thread, not on the render thread calling a()
		setGestureDetector(new GestureDetector(this, new TouchGestureListener(this), mainHandler));
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Each frame: the camera follows the tilt, the backdrop turns, the fish move, and a touched
	 * fish boosts. */
	@Override
	public void b()
	{
		// Tilt is scaled by 8 and clamped as in the settings preview
		Vector3f camera = scene.camera().position;
		// A tilt of 0.3 gives x = 2.4; a tilt of 0.5 gives 4, which is clamped to 3.6.
		camera.x = Math.min(3.6f, Math.max(-3.6f, 8 * tiltX));
		camera.y = Math.min(1.44f, Math.max(-1.44f, 8 * (tiltY - RESTING_TILT_Y)));
		// The turn is a fixed step per frame, so its speed follows the frame rate.
		backdrop.rotation().y += 0.1f;

		// Targets are refreshed before any fish moves, so all fish of one type seek the same point
		// this frame.
		refreshTargets();
		for(int i = 0; i < creatures.size(); i++)
		{
			((Creature)creatures.get(i)).update();
		}

		// dragStart is read once into a local, so the null check and the use see the same touch
		// even if the field changes in between.
		Point touch = dragStart;
		if(touch != null)
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			Node hits[] = scene.a(touch.x, touch.y, metrics.widthPixels, metrics.heightPixels);
			// The loop is skipped when nothing was hit, and only hits[0] is compared, so one touch
			// boosts only the fish whose model is hits[0].
			for(int i = 0; hits.length > 0 && i < creatures.size(); i++)
			{
				Creature creature = (Creature)creatures.get(i);
				if(creature.model == hits[0])
				{
					creature.boost();
				}
			}
			// Clearing the touch after handling it means each touch boosts only once.
			dragStart = null;
		}
	}

	@Override
	public void onDestroy()
	{
		// sensorManager stays null if a() never ran, in which case there is nothing to unregister.
		if(sensorManager != null)
		{
			sensorManager.unregisterListener(gravityListener);
		}
		super.onDestroy();
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * The model of a fish type, loaded once */
	private Geometry model(int type)
	{
		// The raw resource is parsed only once per type, however many fish use it.
		if(models[type] == null)
		{
			com.a.e.ModelSource source = com.a.e.w.a(com.a.e.y.OBJ, getResources(), modelNames[type], true, textureSource);
			source.loadResource();
			models[type] = source.createModel();
		}
		return models[type];
	}

	//---------------------------------------------------------------------------------------------
	/**
	 * Sets each type's target to the mean position of its fish, or the origin when it has none */
	private void refreshTargets()
	{
		// Two type-1 fish at x = 1 and x = 3 sum to 4, and multiplying by 1/2 gives a target at x
		// = 2.
		int counts[] = new int[targets.length];
		for(int i = 0; i < targets.length; i++)
		{
			targets[i].setAll(0, 0, 0);
		}
		for(int i = 0; i < creatures.size(); i++)
		{
			Creature creature = (Creature)creatures.get(i);
			targets[creature.type].add(creature.model.position());
			counts[creature.type]++;
		}
		for(int i = 0; i < targets.length; i++)
		{
			// A type with no fish skips the division, which also avoids dividing by a zero count.
			if(counts[i] > 0)
			{
				targets[i].multiply(1.0f / counts[i]);
			}
		}
	}
}
