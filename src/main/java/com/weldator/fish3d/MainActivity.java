/*
 * Runs the aquarium scene: a spinning sea-floor backdrop with a cycling flare texture, a set of
 * fish, a camera that drifts with device tilt, and tap picking, with a settings pager laid over
 * the view. a() builds lights, camera and backdrop and, on its first run only, spawns the fish and
 * starts the accelerometer; b() advances everything by one step. Outside code reaches b() only
 * through fields: AccelListener writes tiltX and tiltY, onTouch stores one pending tap, and
 * onFishCountChanged, onBackgroundChanged and onSensorSettingChanged raise dirty flags that b()
 * applies and clears. a() must therefore run before the first b().
 */
package com.weldator.fish3d;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.a.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class MainActivity
    extends com.a.b.l
    implements View.OnTouchListener
{

    public MainActivity()
    {
        // maxFlares is both the number of flare bitmaps setupScene loads and the wrap point for
        // flareIndex; flareFrames is how many advanceFlare calls each flare stays shown.
        maxFlares = 32;
        flareFrames = 2;
        flareIndex = 0;
        frameCounter = 0;
        flareSprite = null;
        flareAngle = 0.0F;
        fishSpeed = 25F;
        flareSpeed = 20F;
        // With useModels on, fish are loaded OBJ models and sortFishByDepth does nothing; turning
        // it off switches to textured SwimmingFish sprites, which that method does sort.
        useModels = true;
        textureNames = (new String[] {
            "fish_texture_1", "fish_texture_2", "fish_texture_3", "fish_texture_4"
        });
        objResourceNames = (new String[] {
            "com.weldator.fish3d:raw/aquarium_fish_01_obj", "com.weldator.fish3d:raw/aquarium_fish_02_obj", "com.weldator.fish3d:raw/aquarium_fish_03_obj", "com.weldator.fish3d:raw/aquarium_fish_04_obj"
        });
        ms3dResourceNames = (new String[] {
        		"com.weldator.fish3d:raw/haitui_3ds"
        });
        fishMinScale = 5F;
        fishMaxScale = 5F;
        fishScaleStep = 2F;
        fishScaleOffset = 2F;
        fishCountMax = 10;
        sceneLayers = 1;
        random = new Random();
        debugMode = false;
        loopEnabled = true;
        pausedAtStart = false;
        initialized = false;
        originX = 0.0F;
        // This is the resting y tilt, shared with AccelListener's sensor-off value, so that state
        // gives no camera offset.
        originY = -0.6118297F;
        settingsDirty = false;
        fishDirty = false;
        backgroundDirty = false;
    }

    /**
     * Linear search for the fish whose model is this exact node (reference comparison), stopping
     * at the first match; a null node or no match returns null.
     */
    private AbstractFish findFishByNode(com.engine3d.core.Node node)
    {
        AbstractFish abstractfish;
        if(node == null)
        {
            abstractfish = null;
        } else
        {
            int i = 0;
            do
            {
                int j = fishes.size();
                abstractfish = null;
                if(i >= j)
                    break;
				AbstractFish fish = (AbstractFish)fishes.get(i);
                if(fish.model == node)
                    abstractfish = fish;
                i++;
            } while(abstractfish == null);
        }
        return abstractfish;
    }

    /**
     * Keeps a running mean over the fixed window accelHistory: the oldest sample leaves, the new
     * one enters, and each mean is corrected without re-summing. i is read before the removal and
     * stays the window length. With 40 samples and avgX at 0, a new x of 0.4 replacing an old 0
     * makes avgX 0.4 / 40 = 0.01. accelHistory must already exist, so a() runs first.
     */
    private void updateTilt(float x, float y)
    {
        int i = accelHistory.size();
        float oldest[] = (float[])accelHistory.get(0);
        float sample[] = (new float[] {
            x, y
        });
        accelHistory.remove(0);
        accelHistory.add(sample);
        avgX = (avgX * i - oldest[0] + sample[0]) / i;
        avgY = (avgY * i - oldest[1] + sample[1]) / i;
        // Offsets are scaled by 8 and clamped to maxX 3.6 and maxY 3.6 / 2.5 = 1.44. An avgY -
        // originY of 0.1 gives cameraY 0.8, while 0.3 gives 2.4, which is clamped to 1.44.
        float maxX = 3.6F * 5F / 5F;
        float maxY = maxX / 2.5F;
        float cameraX = Math.min(maxX, Math.max(-maxX, 8F * (avgX - 0F)));
        float cameraY = Math.min(maxY, Math.max(-maxY, 8F * (avgY - originY)));
        float cameraZ = a.camera().position.z;
        // The move is skipped when it would leave the radius-5 sphere around the origin; with z at
        // 3 from a(), x 3.6 and y 1.44 give about 4.9 and pass.
        if((float)Math.sqrt(cameraX * cameraX + cameraY * cameraY + cameraZ * cameraZ) < 5F)
            a.camera().position.setAll(cameraX, cameraY, cameraZ);
    }

    /**
     * Adds one fish: OBJ picks a random OBJ resource and MS3D_ASCII the MS3D one, while any other
     * type, null included, adds nothing when useModels is on. With useModels off the type is
     * ignored and a sprite fish is made. Geometry is cached in models by resource name, so each
     * file is loaded once.
     */
    private void spawnFish(com.a.e.y modelType)
    {
        if(useModels)
        {
            ModelFish modelFish;
            if(modelType == com.a.e.y.OBJ)
            {
                int k = random.nextInt(objResourceNames.length);
                String resourceName = objResourceNames[k];
                com.engine3d.core.Geometry model = (com.engine3d.core.Geometry)models.get(resourceName);
                if(model == null)
                {
                    com.a.e.ModelSource modelsource = com.a.e.w.a(com.a.e.y.OBJ, getResources(), resourceName, true, b);
                    modelsource.loadResource();
                    model = modelsource.createModel();
                    models.put(resourceName, model);
                    Log.v("FISH", "New Model: " + resourceName);
                }
                // OBJ fish get model.J() rather than the cached geometry, and k as their index,
                // which refreshFishCenters uses to group fish by resource.
                modelFish = new ModelFish(this, k, model.J(), 1.2F);
            } else
            if(modelType == com.a.e.y.MS3D_ASCII)
            {
                int j = random.nextInt(ms3dResourceNames.length);
                String resourceName = ms3dResourceNames[j];
                com.engine3d.core.Geometry model = (com.engine3d.core.Geometry)models.get(resourceName);
                if(model == null)
                {
                    com.a.e.ModelSource modelsource = com.a.e.w.a(com.a.e.y.MS3D_ASCII, getResources(), resourceName, true, b);
                    modelsource.loadResource();
                    model = modelsource.createModel();
                    models.put(resourceName, model);
                    Log.v("FISH", "New MS3D: " + resourceName);
                    // This runs only on first load, on the cached geometry that every later MS3D
                    // fish shares.
                    model.z().setAll(0.03F, 0.03F, 0.03F);
                }
                // Index -1 keeps MS3D fish out of refreshFishCenters.
                modelFish = new ModelFish(this, -1, model, 2.5F);
            } else
            {
                modelFish = null;
            }
            if(modelFish != null)
            {
                a.a(modelFish.model);
                fishes.add(modelFish);
            }
        } else
        {
            // size is in [0.8, 1.2), so sprites measure 1.6 to 2.4 per side; the hue is random at
            // full saturation and value.
            float size = 0.8F + 0.4F * random.nextFloat();
            int k = random.nextInt(textureNames.length);
            String textureName = textureNames[k];
            int color = Color.HSVToColor(new float[] {
                random.nextFloat() * 360F, 1.0F, 1.0F
            });
            SwimmingFish swimmingFish = new SwimmingFish(this, k, 2.0F * size, 2.0F * size, textureName, color);
            a.a(swimmingFish.model);
            fishes.add(swimmingFish);
        }
    }

    /**
     * Sets fishCenters[k] to the mean position of the fish with index k, or to zero when there are
     * none: fish at x 2 and 4 give x 3. A true flag reallocates one vector per OBJ resource and is
     * required on the first call, since fishCenters starts null. Negative indexes are skipped.
     */
    private void refreshFishCenters(boolean flag)
    {
        int j;
        if(flag)
        {
            fishCenters = new com.engine3d.types.Vector3f[objResourceNames.length];
            for(int k = 0; k < fishCenters.length; k++)
                fishCenters[k] = new com.engine3d.types.Vector3f();

        }
        int counts[] = new int[fishCenters.length];
        for(int i = 0; i < fishCenters.length; i++)
            fishCenters[i].setAll(0.0F, 0.0F, 0.0F);

        for(int j2 = 0; j2 < fishes.size(); j2++)
        {
        	AbstractFish abstractfish = (AbstractFish)fishes.get(j2);
            int l = abstractfish.index;
            if(l >= 0)
            {
                fishCenters[l].add(abstractfish.model.position());
                counts[l]++;
            }
        }

        for(j = 0; j < fishCenters.length; j++)
            if(counts[j] > 0)
                fishCenters[j].multiply(1.0F / counts[j]);
            else
                fishCenters[j].setAll(0.0F, 0.0F, 0.0F);

    }

    private void loadSensorSetting()
    {
        // Reads the same key, with the same default of true, as a() does.
        sensorEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sensor_suppor", true);
    }

    /**
     * Moves the fish count toward the fish_count preference, default 8: surplus fish go oldest
     * first and missing ones are spawned. For 10 fish and a setting of 6, i is -4 and four fish
     * are removed; equal counts do nothing.
     */
    private void adjustFishCount()
    {
        int j = 0;
        int i = fishes.size();
        i = PreferenceManager.getDefaultSharedPreferences(this).getInt("fish_count", 8) - i;
        if(i <= 0)
        {
        	j = -i;
            for(int k = 0; k < j; k++)
                removeOldestFish();

        } else
        {
            for(int k = 0; k < i; k++)
            {
            	com.a.e.y obj;
                if(useModels)
                    obj = com.a.e.y.OBJ;
                else
                    obj = null;
                spawnFish(obj);
            }

        }
    }

    /**
     * Preference values 0 to 3 pick one of four sea-floor drawables, and any other value picks the
     * fog one. The bitmap goes to b.c().b under the sea_floor name and is recycled right after, so
     * that call must be finished with its pixels.
     */
    private void applyBackground()
    {
        int i = R.drawable.seafloor_fog;
        switch(PreferenceManager.getDefaultSharedPreferences(this).getInt("background", 0))
        {
        default:
            i = R.drawable.seafloor_fog;
            break;

        case 0:
            i = R.drawable.seafloor_fog;
            break;

        case 1:
            i = R.drawable.seafloor_coral;
            break;

        case 2:
            i = R.drawable.seafloor_boat;
            break;

        case 3:
            i = R.drawable.seafloor_bright;
            break;
        }
        Bitmap bitmap = b_2.a(i, b);
        b.c().b(bitmap, "sea_floor", true);
        bitmap.recycle();
    }

    /**
     * Builds the backdrop, uploads the chosen sea-floor bitmap and all maxFlares flare bitmaps,
     * adds the sea_floor texture to the backdrop, primes the flare cycle and passes the backdrop
     * to a.a. Values outside 0 to 3 keep the fog default set before the switch.
     */
    private void setupScene()
    {
        scene = new com.a.d.b(5F, 20, 15, new com.engine3d.types.ColorRgba(512, 512, 512, 255), true);
        scene.setDoubleSided(true);
        int i = R.drawable.seafloor_fog;
        switch(PreferenceManager.getDefaultSharedPreferences(this).getInt("background", 0))
        {
        case 0:
            i = R.drawable.seafloor_fog;
            break;

        case 1:
            i = R.drawable.seafloor_coral;
            break;

        case 2:
            i = R.drawable.seafloor_boat;
            break;

        case 3:
            i = R.drawable.seafloor_bright;
            break;
        }
        Bitmap bitmap = b_2.a(i, b);
        b.c().addBitmap(bitmap, "sea_floor", true);
        bitmap.recycle();
        for(int j = 0; j < maxFlares; j++)
        {
            // the flare frames are consecutive drawable resources
            Bitmap bitmap1 = b_2.a(R.drawable.sea_flare_00 + j, b);
            // %2d pads with a space, so frame 3 is stored as "sea_flare_ 3"; advanceFlare builds
            // names with the same format.
            b.c().addBitmap(bitmap1, String.format("sea_flare_%2d", j), true);
            bitmap1.recycle();
        }

        scene.textures().add("sea_floor", this.b);
        // With flareIndex at -1 and frameCounter at 0, the call below only bumps the counter to 1;
        // the next advanceFlare reaches flareFrames and shows flare 1.
        flareIndex = -1;
        frameCounter = 0;
        flareSprite = null;
        advanceFlare();
        a.a(scene);
    }

    /**
     * Drops the first-added fish and passes its model to a.b. An empty list would throw, which
     * adjustFishCount avoids by removing only the surplus.
     */
    private void removeOldestFish()
    {
    	AbstractFish fish = (AbstractFish)fishes.remove(0);
        a.b(fish.model);
    }

    /**
     * For sprite fish only: takes every child of a except child 0, with its distance to the
     * camera, sorts them farthest first and hands each node back to a.a with slot 1 + l.
     */
    private void sortFishByDepth()
    {
        if(!useModels)
        {
            Object byDistance[][] = new Object[a.numChildren() - 1][2];
            for(int i = 1; i < a.numChildren(); i++)
            {
                com.engine3d.core.Node node = a.a(i);
                byDistance[i - 1][0] = node;
                byDistance[i - 1][1] = com.engine3d.types.Vector3f.distance(a.camera().position, node.position());
            }

            // Exchange sort: after pass j, slot j holds the largest remaining distance, so
            // distances 1, 3, 2 end as 3, 2, 1. The >= test also swaps equal distances.
            for(int j = 0; j < byDistance.length - 1; j++)
            {
                for(int k = j + 1; k < byDistance.length; k++)
                {
                    Float distance = (Float)byDistance[k][1];
                    Float farthest = (Float)byDistance[j][1];
                    if(distance.floatValue() >= farthest.floatValue())
                    {
                        Object swap[] = byDistance[j];
                        byDistance[j] = byDistance[k];
                        byDistance[k] = swap;
                    }
                }

            }

            for(int l = 0; l < byDistance.length; l++)
            {
                com.engine3d.core.Node node = (com.engine3d.core.Node)byDistance[l][0];
                a.a(node, 1 + l);
            }

        }
    }

    /**
     * Keeps each flare texture for flareFrames calls, then steps flareIndex, takes the old texture
     * off the backdrop, adds the new one and sets GL_MODULATE on it. Every call sets flareSprite.d
     * to its previous value plus 0.001 to 0.004, and that value carries across texture swaps.
     */
    private void advanceFlare()
    {
        float previous;
        if(flareSprite != null)
            previous = flareSprite.d;
        else
            previous = 0.0F;
        frameCounter++;
        if(frameCounter >= flareFrames)
        {
            frameCounter = 0;
            // Starting from -1, this visits 1, 3, ..., 31, then wraps to 0 and from there visits
            // only the even frames up to 30.
            flareIndex += 2;
            if(flareIndex >= maxFlares)
                flareIndex = 0;
            if(flareSprite != null)
                scene.textures().a(flareSprite);
            String s = String.format("sea_flare_%2d", flareIndex);
            flareSprite = scene.textures().add(s, b);
            ((com.a.f.o)flareSprite.f.get(0)).a(GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        }
        if(flareSprite != null)
            flareSprite.d = previous + 0.001F + 0.003F * random.nextFloat();
    }

    /**
     * Lights, camera and backdrop are rebuilt on every call. Fish, the model cache, the touch
     * listener and the sensor are set up only on the first; later calls put the kept fish back.
     */
    @Override
    public void a()
    {
    	com.a.f.i light = new com.a.f.i();
        light.e.a(512, 512, 512, 255);
        a.e().a(light);
        a.camera().d.b(0.1F);
        a.camera().d.c(100F);
        a.camera().d.a(0.21F);
        // updateTilt keeps this z and moves only x and y, so its radius-5 limit leaves about 4
        // units of sideways travel.
        a.camera().position.z = 3F;
        setupScene();
        if(!initialized)
        {
            if(models == null)
                models = new HashMap();
            else
                models.clear();
            fishes = new ArrayList();
            int i = PreferenceManager.getDefaultSharedPreferences(this).getInt("fish_count", 8);
            int j = 0;
            while(j < i) 
            {
                spawnFish(useModels? com.a.e.y.OBJ : null);
                j++;
            }
            // Passing true allocates fishCenters; b() later calls with false, so this call must
            // come first.
            refreshFishCenters(true);
            sortFishByDepth();
            k().setOnTouchListener(this);
            accelHistory = new ArrayList();
            // Filling the 40-entry window with the rest value (0, originY) starts both means
            // there, so the camera begins centered, and a sudden tilt takes 40 updates to fully
            // reach the mean.
            for(int k = 0; k < 40; k++)
                accelHistory.add(new float[] {
                    0F, originY
                });

            tiltX = 0F;
            avgX = 0F;
            tiltY = originY;
            avgY = originY;
            accelListener = new AccelListener(this);
            sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            // The accelerometer is the sensor that AccelListener filters on.
            sensorManager.registerListener(accelListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_NORMAL);
            // AccelListener checks this flag on every reading, so later changes take effect
            // without re-registering.
            sensorEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sensor_suppor", true);
            initialized = true;
        } else
        {
            // A new surface comes with an emptied scene: the kept fish go back into it
            for(int i = 0; i < fishes.size(); i++)
                a.a(((AbstractFish)fishes.get(i)).model);
        }
    }

    public void onFishCountChanged()
    {
        fishDirty = true;
    }

    @Override
    public void b()
    {
        // Pending settings changes are applied at the start of the step, and each flag is cleared
        // only after its work is done.
        if(backgroundDirty)
        {
            applyBackground();
            backgroundDirty = false;
        }
        if(settingsDirty)
        {
            loadSensorSetting();
            settingsDirty = false;
        }
        
        if(fishDirty)
        {
            adjustFishCount();
            fishDirty = false;
        }
        // tiltX and tiltY hold the last values AccelListener wrote, or the rest values from a() if
        // no reading has arrived.
        updateTilt(tiltX, tiltY);
        scene.rotation().y += 0.1F;
        advanceFlare();
        // Centers are computed from positions before any fish moves in this step.
        refreshFishCenters(false);
        for(int i = 0; i < fishes.size(); i++)
            ((AbstractFish)fishes.get(i)).update();

        sortFishByDepth();
        // A pending tap is resolved at most once: the first node a.a reports under the point is
        // matched to a fish, which brakes. The tap is cleared even on a miss, so onTouch can
        // record the next one.
        if(touchPoint != null)
        {
            com.engine3d.core.Node hits[] = a.a(touchPoint.x, touchPoint.y, k().getWidth(), k().getHeight());
            if(hits != null && hits.length > 0)
            {
            	AbstractFish abstractfish = findFishByNode(hits[0]);
                if(abstractfish != null)
                    abstractfish.brake();
            }
            touchPoint = null;
        }
    }
    
    @Override
    protected void c() {
		// super.j() runs before the base c(); the pager then covers the whole content area with
		// swiping off, so its pages change only through code.
		super.j();
		
		super.c();
		UninstallDetector.init(this);
	    com.b.a.f.a(this, "sea_wallpaper_setting_start");
        viewPager = new ScanViewPager(this);
        viewPagerAdapter = new SettingsPagerAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setScanScroll(false);
        viewPagerAdapter.setViewPager(viewPager);
        addContentView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

    public void onBackgroundChanged()
    {
        backgroundDirty = true;
    }

    public void onSensorSettingChanged()
    {
        settingsDirty = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        if(mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // sensorManager is null when pausing before a() has created it.
        if(sensorManager != null)
            sensorManager.unregisterListener(accelListener);
        k().onPause();
        if(mediaPlayer != null)
        {

            mediaPlayer.pause();
        }
        super.onPause();
        com.b.a.f.b("SettingActivity");
        com.b.a.f.a(this);
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
        if(sensorManager != null)
            sensorManager.registerListener(accelListener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_FASTEST);
        k().onResume();
        if(mediaPlayer != null)
            mediaPlayer.start();
        com.b.a.f.a("SettingActivity");
        com.b.a.f.b(this);
    }

    /**
     * Only ACTION_DOWN is recorded, and only when no tap is pending. Always returns true to
     * consume the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        int x = (int)motionevent.getX();
        int y = (int)motionevent.getY();
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN && touchPoint == null)
            touchPoint = new Point(x, y);
        return true;
    }
    private final int maxFlares;
    private final int flareFrames;
    private int flareIndex;
    private int frameCounter;
    private com.a.f.p flareSprite;
    private float flareAngle;
    private float fishSpeed;
    private float flareSpeed;
    private boolean useModels;
    private final String textureNames[];
    private final String objResourceNames[];
    private final String ms3dResourceNames[];
    private final float fishMinScale;
    private final float fishMaxScale;
    private final float fishScaleStep;
    private final float fishScaleOffset;
    private final int fishCountMax;
    private final int sceneLayers;
    final Random random;
    private com.a.d.b scene;
    /**
     * Geometry cache keyed by resource name.
     */
    private HashMap models;
    /**
     * Fish in spawn order; index 0 is the oldest and is removed first.
     */
    private ArrayList fishes;
    /**
     * One mean position per OBJ resource, indexed by fish index; null until
     * refreshFishCenters(true) runs.
     */
    com.engine3d.types.Vector3f fishCenters[];
    private final boolean debugMode;
    private final boolean loopEnabled;
    private final boolean pausedAtStart;
    private boolean initialized;
    private SensorManager sensorManager;
    private AccelListener accelListener;
    /**
     * Fixed 40-entry window of {x, y} samples, oldest first.
     */
    private ArrayList accelHistory;
    /**
     * Written by AccelListener and read by b(); package-visible for that reason.
     */
    float tiltX;
    float tiltY;
    private float avgX;
    private float avgY;
    private final float originX;
    private final float originY;
    /**
     * At most one pending tap, in view pixels; set by onTouch and cleared by b().
     */
    private Point touchPoint;
    boolean sensorEnabled;
    /**
     * These dirty flags are raised by the settings callbacks, then applied and cleared in b().
     */
    private boolean settingsDirty;
    private boolean fishDirty;
    private boolean backgroundDirty;
    private MediaPlayer mediaPlayer;
    private ScanViewPager viewPager;
    private SettingsPagerAdapter viewPagerAdapter;
}
