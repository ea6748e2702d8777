/*
 * Builds a fixed array of bubbles with random radii and passes each frame's draw or chosen update
 * mode to the first activeCount of them. Its static fields are shared settings; Bubble reads
 * speedDivX and speedDivY from them.
 */
package com.braderia.bubble;

import android.content.Context;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class BubbleSystem {
	/**
	 * Only bubbles below this index are updated or drawn. It must not exceed the array length
	 * fixed at construction.
	 */
	public static int activeCount = 1;
	public static int bubbleCount = 9;
	public static String bubbleColor = "";
	public static int speedDivX = 14;
	public static int speedDivY = 15;
	public static float sizeScale = 1.0f;
	public static int textureIds[], sharedTextureId;

	public static float baseScale = 1.0f;
	/**
	 * Computed once when the class loads, so changing baseScale afterwards leaves this at 0.1.
	 */
	public static float baseRadius = 0.1f * baseScale;

	private Context context;

	public float zoom = 1.0f;

	public static long totalExplodeCounter = 0, missedCounter = 0;

	public Bubble bubbles[];
	public static boolean bounceAtEdge = true;
	public static boolean collisionEnabled = false;
	public static int frameIndex = 0;

	public Random random;

	public BubbleSystem(Context c, int spriteId) {
		context = c;
		// The array size is taken from bubbleCount at construction; changing bubbleCount later
		// does not resize it.
		bubbles = new Bubble[bubbleCount];
		random = new Random(System.currentTimeMillis());

		for (int i = 0; i < bubbleCount; i++) {
			// The factor lies in [0.8, 1.8); with baseRadius 0.1 and the division by 3, radii fall
			// in [0.0267, 0.06).
			float radius = (random.nextFloat() * 1 + 0.8f) * baseRadius / 3.0f;

			bubbles[i] = new Bubble(radius, spriteId, context, i);
		}
	}

	public void update() {
		int i;
		for (i = 0; i < activeCount; i++)
			bubbles[i].update();
	}

	public void draw(GL10 gl) {
		int i;
		for (i = 0; i < activeCount; i++)
			bubbles[i].draw(gl);
	}
	
	// FREE MOVE
	public void updateFree() {
		int i;
		for (i = 0; i < activeCount; i++)
			bubbles[i].updateFree();
	}

	public void updateTouch() {
		int i;
		for (i = 0; i < activeCount; i++)
			bubbles[i].updateTouch();
	}
	
	public void updateTouchBounce() {
		int i;
		for (i = 0; i < activeCount; i++)
			bubbles[i].updateTouchBounce();
	}
}
