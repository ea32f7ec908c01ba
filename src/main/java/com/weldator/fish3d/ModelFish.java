/*
 * Moves one fish inside a spherical tank of radius 5 about the origin, steering it by velocity
 * changes. reset places the fish at random and sets a random cruise velocity, kept in
 * lastVelocity. Each update adds the pull, drag, fin-drift and seek vectors computed at the end of
 * the previous update, moves the model by the velocity, and then computes those vectors again for
 * the next call. alignBody turns the model to face along the velocity. The FishPart objects
 * animate at a rate scaled to the current speed over cruise speed.
 */
package com.weldator.fish3d;

import android.opengl.Matrix;

import com.engine3d.animation.Skeleton;
import com.engine3d.core.Geometry;
import com.engine3d.core.Node;
import com.engine3d.core.Rotation;
import com.engine3d.types.Vector3f;

import java.util.ArrayList;

class ModelFish extends AbstractFish {

    /**
     * A non-negative index selects a row of the part tables, so it must be below 5. An index of -1
     * skips the parts and gives the fish three times the speed.
     */
    ModelFish(final MainActivity parent, int index, final Geometry model, final float radius) {
        super(parent, index, model);

        model.setVertexColorsEnabled(false);
        // The number in the name is how many children activity.a has at the moment of
        // construction.
        model.setName("Fish " + activity.a.numChildren());
        this.radius = radius;
        model.setRadius(radius);

        parts = new ArrayList();

        // Part name "self" maps to the model itself. Other names that the model has no child for
        // are skipped, so parts may hold fewer than four entries.
        if (index >= 0)
            for (int i = 0; i < partNames.length; i++) {
                Node part = partNames[i].equalsIgnoreCase("self") ? model
                        : model.getChildByName(partNames[i]);
                if (part != null)
                    parts.add(new FishPart(
                            this,
                            part,
                            partOffsets[index][i],
                            partAmplitudes[index][i],
                            partSpeeds[index][i]));
            }

        // These vectors must exist before reset runs, because reset writes velocity and alignBody
        // reads it.
        velocity = new Vector3f();
        lastVelocity = new Vector3f();
        pullForce = new Vector3f();
        dragForce = new Vector3f();
        finDrift = new Vector3f();
        seekForce = new Vector3f();

        reset(index == -1);
    }

    private void reset(boolean newGame) {
        // The height is centred halfway between -5 and the camera's z, with up to ±1.25 of spread.
        // For example, with the camera at z = 0 the height falls in -2.5 ± 1.25.
        final float height = (-5.0f + activity.a.camera().position.z) / 2.0f + (activity.random.nextFloat() - 0.5f) * 5.0f * 0.5f;
        // sqrt(25 - h²) is the radius of the tank's horizontal slice at height h. With h = -2.5
        // and radius 0.5 this gives 4.33, minus 0.5 is 3.83, times 0.3 is 1.15, plus up to 0.6 of
        // random spread.
        final double distance = (Math.sqrt(25.0f - height * height)
                - radius) * 0.3f	// Fish cannot get too close to surface of spherical boundary
                + 0.6f * activity.random.nextFloat();
        // A random angle places the fish on a circle of that distance in the x-y plane, with the
        // height on z.
        final double angle = 2.0f * Math.PI * activity.random.nextFloat();
        model.position().x = (float) (Math.cos(angle) * distance);
        model.position().y = (float) (distance * Math.sin(angle));
        model.position().z = height;

        velocity.setAll(0.01f + activity.random.nextFloat() * 0.02f, 0.0f, 0.0f);
        // |x| is in [0.01, 0.03), |y| is twice |x|, and |z| is in [0.01, 0.03), each with a random
        // sign.
        velocity.x = (activity.random.nextInt(2) == 0 ? -1.0f : 1.0f) * (activity.random.nextFloat() * 0.02f + 0.01f);
        velocity.y = (activity.random.nextInt(2) == 0 ? -1.0f : 1.0f) * velocity.x * 2.0f;
        velocity.z = (activity.random.nextInt(2) != 0 ? 1.0f : -1.0f) * (activity.random.nextFloat() * 0.02f + 0.01f);
        // For example, (0.02, 0.04, 0.02) has length 0.049, and after the scaling it has length
        // 0.0283.
        velocity.multiply(0.57735f);

        if (newGame)
            velocity.multiply(3.0f);

        // A separate copy, so later changes to velocity never alter the cruise speed that drag and
        // the forces read from it.
        lastVelocity = new Vector3f(velocity);
        alignBody();

        // A speed of 0.03 plays the parts at their base rate. A cruise length of 0.0283 gives a
        // factor of 0.94.
        final float speedFactor = velocity.length() / 0.03f;
        for (int i = 0; i < parts.size(); i++)
            ((FishPart) parts.get(i)).scaleSpeed(speedFactor);
    }

    // Do not let me near sides of aquarium
    private void computePull() {
        final Vector3f position = model.position();
        // Fires only when the fish's edge touches the shell and no pull was set last time. A set
        // pull is cleared on the next call, so it acts for a single update.
        if (position.length() + radius >= 5.0f && pullForce.length() == 0.0f) {
            // The force is not normalized, so its size is |position| × strength. At (0, 0, 4.6)
            // with the camera at z = 0, the 0.5 branch gives 2.3 × cruise toward the centre. At z
            // = -4.6 the 0.01 branch gives only 0.046 × cruise.
            final float strength = (position.z > activity.a.camera().position.z / 3.0f ? 0.5f : 0.01f) * lastVelocity.length();
            Vector3f force = new Vector3f(-position.x, -position.y, -position.z);
            force.multiply(strength);
            // A random turn of ±30° about y and then about z keeps fish from bouncing straight
            // back toward the centre.
            final float turnY = -30.0f + 60.0f * activity.random.nextFloat();
            final float turnZ = -30.0f + 60.0f * activity.random.nextFloat();

            Rotation quaternion = new Rotation();
            quaternion.rotate(turnY, 0.0f, 1.0f, 0.0f);
            quaternion.rotate(turnZ, 0.0f, 0.0f, 1.0f);

            final float[] matrix = new float[16];
            final float[] angleAxisResult = new float[4];
            quaternion.getMatrix(matrix, 0);
            Matrix.multiplyMV(angleAxisResult, 0, matrix, 0, new float[]{force.x, force.y, force.z, 1.0f}, 0);
            pullForce.setAll(angleAxisResult[0], angleAxisResult[1], angleAxisResult[2]);
        }
        else
        {
            pullForce.setAll(0.0f, 0.0f, 0.0f);
        }
    }

    // Slow the fish back down to its cruising speed.
    private void computeDrag() {
        final float speed = velocity.length();
        final float cruiseSpeed = lastVelocity.length();

        // Speed more than 0.00005 above cruise is damped by 8% of the excess per update. For
        // example, speed 0.15 against cruise 0.03 gives a force of 0.0096 opposite the velocity,
        // and the parts animate five times faster.
        if (speed - cruiseSpeed > 0.00005f)
        {
            Vector3f force = new Vector3f(-velocity.x, -velocity.y, -velocity.z);
            force.normalize();
            force.multiply(0.08f * (speed - cruiseSpeed));
            dragForce.setAllFrom(force);
            for (int i = 0; i < parts.size(); i++)
                ((FishPart) parts.get(i)).applyScale(speed / cruiseSpeed);

        }
        else
        {
            dragForce.setAll(0.0f, 0.0f, 0.0f);
            // Otherwise the velocity is rescaled to exactly the cruise length, which also restores
            // a fish that slowed below cruise, and the parts return to their base rate.
            velocity.multiply(cruiseSpeed / speed);
            for (int j = 0; j < parts.size(); j++)
                ((FishPart) parts.get(j)).scaleSpeed(1.0f);
        }
    }

    // Drift sideways when the body is tilted steeply
    private void computeFinDrift() {

        // rotation().z holds the pitch that alignBody writes, so drift starts only when the climb
        // or dive is steeper than 25°.
        if (Math.abs(model.rotation().z) > 25.0f)
        {
            final float yaw = model.rotation().y;
            final float tilt;
	        if (model.rotation().z > 0.0f)
	        {
	        	// For example, a pitch of 40° gives a tilt of -50°, and a pitch of -40° gives 50°.
	        	tilt = -90.0f + model.rotation().z;
	        }
	        else
	        {
	        	tilt = 90.0f + model.rotation().z;
	        }
            // A sideways push of 2% of cruise speed along x is turned by the yaw and then the
            // tilt.
            final float driftSpeed = 0.02f * lastVelocity.length();
            Rotation quaternion = new Rotation();
            quaternion.rotate(yaw, 0.0f, 1.0f, 0.0f);
            quaternion.rotate(tilt, 0.0f, 0.0f, 1.0f);

            final float[] matrix = new float[16];
            final float[] angleAxisResult = new float[4];
            quaternion.getMatrix(matrix, 0);
            Matrix.multiplyMV(angleAxisResult, 0, matrix, 0, new float[]{driftSpeed, 0.0f, 0.0f, 1.0f}, 0);
            finDrift.setAll(angleAxisResult[0], angleAxisResult[1], angleAxisResult[2]);
        }
        else
        {
            finDrift.setAll(0.0f, 0.0f, 0.0f);
        }
    }

    // Seek the center of this kind of fish
    private void computeSeek() {
        // A fish with a negative index never changes seekForce, so it stays as constructed.
        if (index >= 0) {
            final Vector3f fishCenter = activity.fishCenters[index];
            // Beyond distance 2 from its type's centre, the fish gets a constant 0.001 push toward
            // it. Within 2, there is no push.
            if (Vector3f.distance(model.position(), fishCenter) > 2.0f) {
                seekForce.setAllFrom(fishCenter);
                seekForce.subtract(model.position());
                seekForce.normalize();
                seekForce.multiply(0.001f);
            }
            else
            {
                seekForce.setAll(0.0f, 0.0f, 0.0f);
            }
        }
    }

    // Point the body along the velocity
    private void alignBody()
    {
        final float speed = velocity.length();
        if (velocity.length() != 0.0f) {
            final float horizontal = new Vector3f(velocity.x, 0.0f, velocity.z).length();
            final double pitchSign = velocity.y >= 0.0f ? 1 : -1;
            // The pitch is the angle between the velocity and its x-z projection, signed by y. For
            // example, (0.02, 0.02, 0) has a horizontal length of 0.02 and a speed of 0.0283, so
            // acos(0.707) gives 45°.
            final double pitch = (horizontal == 0.0f ? 90.0 : Math.acos(horizontal / speed) * 180.0 / Math.PI) * pitchSign;
            final double yaw;
            if (horizontal == 0.0f) {
                // Straight up or down has no heading, so the previous yaw is kept.
                yaw = model.rotation().y;
            } else {
                // The yaw is measured from +x within the x-z plane and is negative when z ≥ 0.
                final double yawSign = velocity.z >= 0.0f ? -1 : 1;
                yaw = (velocity.x == 0.0f ? 90.0 : Math.acos(velocity.x / horizontal) * 180.0 / Math.PI) * yawSign;
            }
            model.rotation().setAll(0.0f, (float) yaw, (float) pitch);
        }
    }

    @Override
    public void brake() {
        // Keeps the direction of travel but sets the speed to five times cruise. Later updates of
        // computeDrag damp it back down.
        velocity.multiply(lastVelocity.length() * 5.0f / velocity.length());
        for (int i = 0; i < parts.size(); i++)
            ((FishPart) parts.get(i)).applyScale(5.0f);
    }

    @Override
    public void update() {
        final Vector3f oldVelocity = new Vector3f(velocity);
        // These forces come from the previous update, so each one lags the position by one step.
        velocity.add(pullForce);
        velocity.add(dragForce);

        // Fin drift is dropped on any update where a pull is acting, so the two never stack.
        if (pullForce.isZero())
        {
            velocity.add(finDrift);
        }
        velocity.add(seekForce);

        model.position().add(velocity);
        computePull();
        computeDrag();
        computeFinDrift();
        computeSeek();

        // Re-aligns only when the velocity differs from the copy taken on entry.
        if (!oldVelocity.equals(velocity))
            alignBody();

        // Skeleton models run their own animation in place of the per-part swing.
        if (model instanceof Skeleton)
        {
            ((Skeleton) model).animate();
        }
        else
        {
            for (int i = 0; i < parts.size(); i++)
                ((FishPart) parts.get(i)).animate();
        }
    }

    /**
     * The column order of the three tables below follows these names.
     */
    private final String[] partNames = {"self",
            "tail",
            "fin_left", "fin_right"};
    /**
     * Rows are indexed by fish index 0..4. Columns are the offsets of the body, tail and two fins.
     */
    private final Vector3f[][] partOffsets = {{new Vector3f(0, 0, 0), new Vector3f(-0.62f, 0, 0), new Vector3f(0.150f, 0, -0.130f), new Vector3f(0.150f, 0, 0.130f)},
            {new Vector3f(0, 0, 0), new Vector3f(-0.60f, 0, 0), new Vector3f(0.182f, 0, -0.138f), new Vector3f(0.182f, 0, 0.138f)},
            {new Vector3f(0, 0, 0), new Vector3f(-0.58f, 0, 0), new Vector3f(0.082f, 0, -0.119f), new Vector3f(0.082f, 0, 0.119f)},
            {new Vector3f(0, 0, 0), new Vector3f(-0.45f, 0, 0), new Vector3f(0.106f, 0, -0.192f), new Vector3f(0.106f, 0, 0.192f)},
            {new Vector3f(0, 0, 0), new Vector3f(-0.58f, 0, 0), new Vector3f(0.082f, 0, -0.119f), new Vector3f(0.082f, 0, 0.119f)}};
    private final float[][] partAmplitudes = {{10.0f, 20.0f, 15.0f, 15.0f},
            {10.0f, 20.0f, 15.0f, 15.0f},
            {10.0f, 20.0f, 15.0f, 15.0f},
            {10.0f, 20.0f, 15.0f, 15.0f},
            {10.0f, 20.0f, 15.0f, 15.0f}};
    /**
     * The two fins get equal speeds of opposite sign.
     */
    private final float[][] partSpeeds = {{10.0f, 10.0f, 30.0f, -30.0f},
            {10.0f, 10.0f, 30.0f, -30.0f},
            {10.0f, 10.0f, 30.0f, -30.0f},
            {10.0f, 10.0f, 30.0f, -30.0f},
            {10.0f, 10.0f, 30.0f, -30.0f}};
    /**
     * The fish's size margin, used to keep its edge inside the tank.
     */
    private float radius;


    private Vector3f velocity;
    /**
     * The cruise velocity, assigned only in reset.
     */
    private Vector3f lastVelocity;
    /**
     * The next four vectors are each computed at the end of update and applied at the start of the
     * next update.
     */
    private Vector3f pullForce;
    private Vector3f dragForce;
    private Vector3f finDrift;
    private Vector3f seekForce;

    private ArrayList parts;

}
