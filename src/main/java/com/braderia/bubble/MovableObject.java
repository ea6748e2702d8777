/*
 * Holds the position and velocity vectors that subclasses move.
 */
package com.braderia.bubble;

public abstract class MovableObject {

	public Vector3 position = new Vector3();
	public Vector3 velocity = new Vector3();

}
