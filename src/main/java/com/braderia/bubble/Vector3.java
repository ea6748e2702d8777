package com.braderia.bubble;

/**
 * 3-dimensional float vector type.
 */
public final class Vector3 {

	/**
	 * A vector in which each component is equal to zero.
	 */
	public static final Vector3 ZERO = new Vector3(0.0f, 0.0f, 0.0f);

	/**
	 * The first component of this vector.
	 */
	public float x;

	/**
	 * The second component of this vector.
	 */
	public float y;

	/**
	 * The third component of this vector.
	 */
	public float z;

	/**
	 * Instantiates a new vector with every component initialized to zero.
	 */
	public Vector3() {}

	/**
	 * Instantiates a new vector with initial component values.
	 *
	 * @param x
	 *            The first component of this vector.
	 * @param y
	 *            The second component of this vector.
	 * @param z
	 *            The third component of this vector.
	 */
	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	/**
	 * Sets the values of this vector components.
	 *
	 * @param x
	 *            The first component of this vector.
	 * @param y
	 *            The second component of this vector.
	 * @param z
	 *            The third component of this vector.
	 */
	public final void set(float x, float y, float z) {
		// This assigns in place, so every holder of this instance sees the new values.
		this.x = x;
		this.y = y;
		this.z = z;
	}

}
