/*
 * Models one fish as a vertex strip bent by a travelling sine wave and moved by a velocity that is
 * kept near a randomly chosen base speed. The constructor builds a coloured procedural mesh, sets
 * its texture and render flags, then randomize picks a start position near a sphere of radius 5, a
 * velocity and the wave parameters. Each update displaces the vertex columns, advances the wave
 * phase, adds the gravity and damping forces to the velocity, moves the model, recomputes both
 * forces and turns the model if the velocity changed. brake raises speed and wave speed fivefold;
 * later updates damp both back toward the base values.
 */
package com.weldator.fish3d;

import android.opengl.Matrix;
import android.util.Log;

import com.engine3d.types.Vector3f;

class SwimmingFish extends AbstractFish {

	// Random parameters.
	private Vector3f velocity;
	/**
	 * The velocity that randomize chose; its length is the speed that damping restores and that
	 * brake multiplies.
	 */
	private Vector3f baseVelocity;
	/**
	 * While the fish is outside the sphere, this holds a push on alternate updates and is zero in
	 * between.
	 */
	private Vector3f gravityForce;
	/**
	 * Opposes the velocity whenever the fish moves faster than its base speed.
	 */
	private Vector3f dampingForce;
	/**
	 * The phase in degrees, kept in [0, 360) by the modulo in update.
	 */
	private float wavePhase;
	private float waveSpeed;
	private float baseSpeed;
	private float radius;

	// Constants.
	private final float drag = 0.3f;
	private final float minVelocity = 0.01f;
	/**
	 * Spreads the phase across the columns: column i lags by 18 * i degrees, so the body spans 180
	 * degrees of the wave.
	 */
	private final float angleStep = 180f;

	// Vertex movement functions.
	private final int parabolaMode = 0;
	private final int circleMode = 1;
	private int shape;
	private float length;
	/**
	 * For a parabola, this is the coefficient of the squared term; for a circle, it is the x of
	 * the centre.
	 */
	private float curvature;
	/**
	 * For a parabola, this is the value at the apex; for a circle, it is the radius.
	 */
	private float baseOffset;
	private float centerX;
	private float waveHeight;

	// Constructor.
	SwimmingFish(MainActivity activity, int index, float dimens_x, float dimens_y,
			String texName, int color) {
		// Unpacks the 0xRRGGBB colour into 0 to 255 channels with full alpha; any bits above 24
		// are dropped.
		super(activity, index, new com.engine3d.objects.ProceduralGeometry(dimens_x, dimens_y, 10, 1,
				new com.engine3d.types.ColorRgba((color & 0xff0000) >>> 16,
						(color & 0xff00) >>> 8, (color & 0xff), 0xff)));

		// Vertex movement functions.
		shape = parabolaMode;
		// Scales the amplitude of the vertex displacement in update.
		length = dimens_x;

		// Set static parameters.
		this.radius = Math.max(dimens_x, dimens_y) / 2f;

		// Add texture to the model.
		model.setName("Fish " + activity.a.numChildren());
		model.textures().add(texName, activity.b);
		model.setLightingEnabled(false);
		model.setDoubleSided(true);
		model.setDepthTestEnabled(false);
		model.setRadius(this.radius);

		// Initialize the random vectors.
		this.velocity = new Vector3f();
		this.baseVelocity = new Vector3f();
		this.gravityForce = new Vector3f();
		this.dampingForce = new Vector3f();
		this.randomize();
	}

	// Functions.
	@Override
	public void update() {
		// Update the positions of the vertexes using wavePhase.
		com.engine3d.core.VertexBuffer mesh = this.model.vertices();
		// Column x runs from -0.5 (i = 0) through 0 (i = 5) to 0.5 (i = 10); the displacement is
		// sin(phase + 18i degrees) * waveShape(x) * length / 2, and both rows use the same value,
		// so the strip bends evenly across its width.
		for (int i = 0; i <= 10; i++) {
			// Wave offset of this vertex column.
			float value = (float) Math.sin(Math.PI
					* (wavePhase + (angleStep * i) / 10f) / 180f)
					* waveShape((i - 5f) / 10f) * this.length / 2f;

			// Translate the vertexes
			for (int j = 0; j <= 1; j++) {
				mesh.setDisplacement(i + j * 11, value);
			}
		}

		// Update wavePhase.
		this.wavePhase = (this.wavePhase + this.waveSpeed) % 360f;

		// Update position.
		Vector3f oldVelocity = new Vector3f(this.velocity);
		this.velocity.add(this.gravityForce);
		this.velocity.add(this.dampingForce);
		// The forces from the previous update are applied before being recomputed, so each force
		// acts one step after it is chosen.
		this.model.position().add(this.velocity);

		// Update forces.
		this.applyGravity();
		this.applyDamping();

		// Update transform based on velocity.
		if (!oldVelocity.equals(this.velocity)) {
			this.updateOrientation();
		}
	}

	// Functions.
	@Override
	public void brake() {
		// Rescales the current velocity, keeping its direction, to five times the base length; for
		// example, a base of 0.02 gives 0.1. A zero current length would divide by zero.
		this.velocity.multiply((this.baseVelocity.length() * 5) / this.velocity.length());
		this.waveSpeed = 5 * this.baseSpeed;
	}

	// Parabola or circle envelope of the wave.
	private float waveShape(float x) {
		if (this.shape == this.parabolaMode) {
			return this.curvature * (x - this.centerX) * (x - this.centerX)
					+ this.baseOffset;
		} else if (this.shape == this.circleMode) {
			return (float) Math
					.sqrt(this.baseOffset
							* this.baseOffset
							- (x - this.curvature) * (x - this.curvature));
		}
		return 1;
	}

	// Function for generating parameters.
	private void configureShape(float apexX, float endY, float bottom) {
		if (this.shape == this.parabolaMode) {
			this.centerX = apexX;
			this.baseOffset = bottom;
			float xRadius = 0.5f;
			float yRadius = endY - this.baseOffset;
			this.curvature = yRadius
					/ (Math.max(Math.abs(apexX + xRadius), Math.abs(apexX
							- xRadius)) * Math.max(
							Math.abs(apexX + xRadius),
							Math.abs(apexX - xRadius)));
		} else if (this.shape == this.circleMode) {
			this.curvature = apexX;
			float xRadius = Math.max(Math.abs(apexX + 0.5f), Math.abs(apexX - 0.5f));
			float yRadius = endY - bottom;
			this.baseOffset = (float) Math.sqrt(xRadius * xRadius + yRadius
					* yRadius);
			this.centerX = bottom + this.baseOffset;
		}
	}

	// Modifies the initial position and velocity.
	private void randomize() {

		// Position.
		float z = (-5.0f + activity.a.camera().position.z) / 2.0f
				+ (activity.random.nextFloat() - 0.5f) * 5.0f * 0.5f;
		double distance = Math.sqrt(25.0f - z * z) - this.radius;
		double angle = 2.0 * Math.PI * activity.random.nextFloat();
		double x = Math.cos(angle) * distance;
		double y = distance * Math.sin(angle);
		model.position().x = (float) x;
		model.position().y = (float) y;
		model.position().z = z;

		// Velocity.
		velocity.setAll(activity.random.nextFloat() * 0.024999999f + 0.005f, 0.0f,
				0.0f);
		// x has a random sign and a magnitude in [0.005, 0.03); y is x times a factor in [0.1,
		// 0.5) with a random sign; z is independent; the whole vector is then scaled by 0.57735.
		velocity.x = (activity.random.nextInt(2) == 0 ? -1.0f : 1.0f)
				* (activity.random.nextFloat() * 0.024999999f + 0.005f);
		velocity.y = (activity.random.nextInt(2) == 0 ? -1.0f : 1.0f)
				* velocity.x
				* (0.1f + 0.4f * activity.random.nextFloat());
		velocity.z = (activity.random.nextInt(2) != 0 ? 1.0f : -1.0f)
				* (activity.random.nextFloat() * 0.024999999f + 0.005f);
		velocity.multiply(0.57735f);

		baseVelocity = new Vector3f(velocity);
		this.updateOrientation();

		// Wave function.
		float speed = this.velocity.length() / 0.03f;
		Log.v("FISH", String.format("scale = %f", speed));
		this.waveHeight = 0.3f + 0.4f * speed;
		// The starting phase is random in [0, 180) degrees.
		this.wavePhase = 180f * activity.random.nextFloat();
		this.waveSpeed = this.baseSpeed = speed * 3f + 1.2f;
		this.configureShape(0.3f, this.waveHeight, 0.01f);
	}

	// Update functions.
	private void applyGravity() {
		Vector3f position = this.model.position();
		// While position.length() plus radius stays under 5, no push is applied.
		if (position.length() + this.radius < 5.0f) {
            gravityForce.setAll(0.0f, 0.0f, 0.0f);
		} else if (this.gravityForce.length() == 0.0f) {
			// Push back towards the center.
			float coeff = 0.005f * this.baseVelocity.length();
			Vector3f pointMirror = new Vector3f(-position.x, -position.y, -position.z);
			pointMirror.multiply(coeff);
			// Rotating by random angles in [-30, 30) about y and then z aims the push only roughly
			// at the centre.
			float angle = activity.random.nextFloat() * 60.0f - 30.0f;
			float angle2 = activity.random.nextFloat() * 60.0f - 30.0f;
			
			// Rotate the direction.
			com.engine3d.core.Rotation rotation = new com.engine3d.core.Rotation();
			rotation.rotate(angle, 0.0f, 1.0f, 0.0f);
			rotation.rotate(angle2, 0.0f, 0.0f, 1.0f);
			float[] matrixValues = new float[16];
			float[] pointValues = new float[4];
			rotation.getMatrix(matrixValues, 0);
			Matrix.multiplyMV(pointValues, 0, matrixValues, 0, new float[] {
					pointMirror.x, pointMirror.y, pointMirror.z, 1.0f }, 0);
			gravityForce.setAll(pointValues[0], pointValues[1], pointValues[2]);
		} else {
			// A push set on the previous update is cleared here, so outside the sphere the push
			// acts on every other update.
			gravityForce.setAll(0.0f, 0.0f, 0.0f);
		}
	}

	private void applyDamping() {
		float currentVel = this.velocity.length();
		float originVel = this.baseVelocity.length();
		
		// Above the base speed, a force of 5% of the excess pushes against the velocity, and the
		// wave speed scales with the ratio; after brake, both start at five times their base.
		if ((currentVel - originVel) > 0.00001f) {
			Vector3f direction = new Vector3f(
					-this.velocity.x, -this.velocity.y, -this.velocity.z);
			direction.normalize();
			direction.multiply(0.05f * (currentVel - originVel));
			this.dampingForce.setAllFrom(direction);
			this.waveSpeed = (currentVel * this.baseSpeed) / originVel;
		} else {
			this.dampingForce.setAll(0.0f, 0.0f, 0.0f);
			this.velocity.multiply(originVel / currentVel);
			this.waveSpeed = this.baseSpeed;
		}
	}

	// Update functions.
	private void updateOrientation() {
		// Pitch is the angle between the velocity and the horizontal plane, signed by y, and is
		// ±90 when the velocity is vertical; yaw is acos(vx / horizontal), negated when vz ≥ 0, so
		// (0, 0, 1) gives -90. The angles are set as rotation (0, yaw, pitch).
		float speed = this.velocity.length();

		// Compute the new transform.
		if (this.velocity.length() != 0) {
			float pitch;
			float yaw;
			float horizontal = new Vector3f(this.velocity.x, 0.0f,
					this.velocity.z).length();
			// pitchSign carries the sign of the y component, so the pitch points up or down.
			double pitchSign = velocity.y >= 0.0f ? 1 : -1;
			
			if(horizontal == 0){
				pitch = (float)(90.0 * pitchSign);
			} else {
				pitch = (float)(Math.acos(horizontal / speed) * 180.0 / Math.PI * pitchSign);
			}

			if(horizontal==0f){
			    yaw=this.model.rotation().y;
			} else {
				// velocity.x of zero gives 90 degrees directly; the sign of velocity.z picks
				// between the mirrored headings.
				yaw=(float)((this.velocity.x == 0.0f ? 90.0 : Math.acos(this.velocity.x / horizontal) * 180.0 / Math.PI) * (this.velocity.z>=0.0f?-1:1));
			}
			this.model.rotation().setAll(0.0f, yaw,  pitch);
		}
	}
}
