/*
 * Draws one bubble as a textured disc and moves it each frame under one of four update modes
 * chosen by the caller: rise and fade (update), bounce inside a box (updateFree), grab-and-throw
 * by touch (updateTouch), or both (updateTouchBounce). Every mode measures elapsed time against
 * the shared lastTime field and moves position by velocity scaled by that time. Horizontal travel
 * keeps its sign in dirX and its size in velocity.x. Any mode that sees alpha below zero calls
 * reset(), which puts the bubble back at its start point with new random speeds.
 */
package com.braderia.bubble;

import android.content.Context;

import com.braderia.photobubble.util.ImageHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Bubble extends Sprite {

	public static boolean customImageShown = false;

	/**
	 * draw() uses alpha as the blend alpha, and a value below zero is the signal every update mode
	 * uses to trigger reset().
	 */
	public float radius = 0.6f, red, green, blue, alpha, fadeSpeed;

	public long lastTime;

	/**
	 * These hold the direction of travel while velocity keeps only the magnitude, so a bounce
	 * flips the sign here and leaves velocity alone.
	 */
	private int dirX = 1, dirY = 1;

	/**
	 * lastTime starts at 0, so the first deltaTime spans the whole clock. While this flag is set,
	 * updateFree and updateTouchBounce use that first call only to reset().
	 */
	private boolean needsInit = true;
	private boolean attached = false;

	public int colorIndex;

	public FloatBuffer vertexBuffer;
	public FloatBuffer texCoordBuffer;

	public float scale = 1;

	public Random random;

	/**
	 * RGB rows in the 0..1 range; reset() copies the row at colorIndex, for example row 5 gives
	 * (0.5, 1.0, 0.75).
	 */
	public final float[][] palette = new float[][] { 
			{ 1.0f, 1.0f, 1.0f }, 
			{ 1.0f, 0.75f, 0.5f },
			{ 1.0f, 1.0f, 0.5f }, 
			{ 0.75f, 1.0f, 0.5f },
			{ 0.5f, 1.0f, 0.5f }, 
			{ 0.5f, 1.0f, 0.75f },
			{ 0.5f, 1.0f, 1.0f }, 
			{ 0.5f, 0.75f, 1.0f },
			{ 0.5f, 0.5f, 1.0f }, 
			{ 0.75f, 0.5f, 1.0f },
			{ 1.0f, 0.5f, 1.0f }, 
			{ 1.0f, 0.5f, 0.75f } };

	public Bubble(float radius, int spriteId, Context c, int id) {
		super(spriteId);

		this.radius = radius;

		colorIndex = 5;
		// Subtracting id * 10000 gives bubbles built in the same millisecond different seeds, so
		// they don't share identical random speeds.
		random = new Random(System.currentTimeMillis() - id * 10000);
		reset();
		buildGeometry();
	}

	private void reset() {
		alpha = 1.0f;

		fadeSpeed = .015f;

		position.x = 0;
		position.y = -0.4f;
		position.z = 0;

		// The draw maps to [-1, 1) and is then divided by speedDivX and doubled; with 14 and a
		// draw of 0.75, 0.5 / 14 * 2 gives about 0.071 rightward.
		velocity.x = (random.nextFloat() * 2 - 1) / BubbleSystem.speedDivX * 2;
		// A zero draw is nudged positive so the bubble still has a horizontal direction and speed.
		if (velocity.x == 0)
			velocity.x = 0.001f;
		if (velocity.x > 0)
			dirX = 1;
		else
			dirX = -1;
		velocity.x = Math.abs(velocity.x);

		velocity.z = 0;
		// Upward speed falls in [3, 5.5) / speedDivY; with 15 that is [0.2, 0.367), and a draw of
		// 0.4 gives 4 / 15, about 0.267.
		velocity.y = (random.nextFloat() * 1 * 2.5f + 3) / BubbleSystem.speedDivY;

		red = palette[colorIndex][0];
		green = palette[colorIndex][1];
		blue = palette[colorIndex][2];
	}

	public FloatBuffer toFloatBuffer(float[] a) {
		// GL reads client arrays from native memory, so the buffer is direct, 4 bytes per float,
		// in the platform byte order.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(a.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuf = byteBuf.asFloatBuffer();
		floatBuf.put(a);
		// Rewinds after the put so GL reads from the first float and not past the end.
		floatBuf.position(0);
		return floatBuf;
	}

	public void buildGeometry() {
		int TRIANGLE_COUNT = 360;
		float RADIUS_X = radius;
		float RADIUS_Y = radius;

		int vertex = 0;

	    // One centre vertex, 360 rim vertices and a closing vertex make 362. Each vertex has 4
	    // floats (x, y, z, w), 1448 in all, and 2 UV floats, 724 in all.
	    float[] loadedVertex = new float[(TRIANGLE_COUNT + 2) * 4];
	    float[] loadedUV = new float[(TRIANGLE_COUNT + 2) * 2];

		loadedVertex[vertex*4+2] = 0.0f;
		loadedVertex[vertex*4+1] = 0.0f;
		loadedVertex[vertex*4+0] = 0.0f;
		loadedVertex[vertex*4+3] = 1.0f;

		loadedUV[vertex * 2 + 1] = 0.5f * 1.0f;
		loadedUV[vertex * 2 + 0] = 0.5f * 1.0f;
		++vertex;

		float radialStep = 360.0f/TRIANGLE_COUNT;
		float currentAngle = 0;
		// Rim vertices step one degree from 0 to 359. At 90 degrees the vertex is (0, radius) and
		// the UV maps cos and sin from [-1, 1] to [0, 1], giving (0.5, 1.0).
		for(int i = 0; i < TRIANGLE_COUNT; ++i, ++vertex, currentAngle += radialStep) {
			loadedUV[vertex * 2 + 0] = (float)(Math.cos(Math.toRadians(currentAngle)) + 1.0f)*0.5f;
			loadedUV[vertex * 2 + 1] = (float)(Math.sin(Math.toRadians(currentAngle)) + 1.0f)*0.5f;

			loadedVertex[vertex*4+0] = (float)	Math.cos(Math.toRadians(currentAngle)) * RADIUS_X;
			loadedVertex[vertex*4+1] = (float)	Math.sin(Math.toRadians(currentAngle)) * RADIUS_Y;
			loadedVertex[vertex*4+2] = 0.0f;
			loadedVertex[vertex*4+3] = 1.0f;
		}

		// Closing vertex at 360 degrees
		loadedUV[vertex * 2 + 0] = 1.0f;
		loadedUV[vertex * 2 + 1] = 0.5f;

		// Repeats the 0-degree rim point so the fan's last triangle joins back to its first.
		loadedVertex[vertex*4+0] = 1.0f * RADIUS_X;
		loadedVertex[vertex*4+1] = 0.0f * RADIUS_Y;
		loadedVertex[vertex*4+2] = 0.0f;
		loadedVertex[vertex*4+3] = 1.0f;

		vertexBuffer = toFloatBuffer(loadedVertex);
		texCoordBuffer = toFloatBuffer(loadedUV);
	}

	public void draw(GL10 gl) {
		// Size 4 matches the x, y, z, w layout built in buildGeometry.
		gl.glVertexPointer(4, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glFrontFace(GL10.GL_CCW);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The push and pop keep this bubble's translate from piling onto the matrix used by the
		// next bubble drawn.
		gl.glPushMatrix();

		gl.glColor4f(red, green, blue, alpha);

		gl.glTranslatef(position.x, position.y, position.z);

		// The count must equal buildGeometry's TRIANGLE_COUNT + 2; a mismatch would draw a partial
		// disc or read past the buffer.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 360 + 2);

		gl.glPopMatrix();

		// Turns texturing and the client arrays back off so later drawing is not affected by this
		// bubble's state.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public void update() {
		long currentTime = System.currentTimeMillis();
		// Wall-clock seconds since the last call of any update mode; a 16 ms gap gives 0.016.
		float deltaTime = (currentTime - lastTime) / 1000.0f;
		lastTime = currentTime;

		if (dirX == 1)
			position.x += velocity.x * deltaTime;
		else
			position.x -= velocity.x * deltaTime;

		position.y += velocity.y * deltaTime;
		position.z += velocity.z * deltaTime;

		// If bubble leaves the picture frame boundaries fade out
		if ((position.y - radius) > 0.38f)
			alpha = -0.01f;
		// Going below the bottom edge or past x = ±0.4 also triggers a reset. For example,
		// starting at y = -0.4 with radius 0.03 and rising at 0.25, the bubble reaches the top
		// limit after about (0.38 + 0.03 + 0.4) / 0.25 = 3.24 s.
		if (position.y < -0.6f)
			alpha = -0.01f;

		if (position.x > 0.4f || position.x < -0.4f)
			alpha = -0.01f;

		// If fully faded, reset
		if (alpha < 0.0f)
			reset();
	}

	// FREE MOVE
	public void updateFree() {
		long currentTime = System.currentTimeMillis();
		float deltaTime = (currentTime - lastTime) / 1000.0f;
		lastTime = currentTime;

		if (needsInit) {
			reset();
			needsInit = false;
		} else {

			position.z += velocity.z * deltaTime;

			if (dirX == 1) {
				position.x += velocity.x * deltaTime;
				// The direction flips once the edge crosses ±0.275 in x or ±0.38 in y. Position is
				// not clamped, so one step can overshoot the limit before the bubble turns back.
				if ((position.x + radius) > 0.275f) {
					dirX = -1;
				}
			} else {
				position.x -= velocity.x * deltaTime;
				if ((position.x - radius) < -0.275f) {
					dirX = 1;
				}
			}
			if (dirY == 1) {
				position.y += velocity.y * deltaTime;
				if ((position.y + radius) > 0.38f) {
					dirY = -1;
				}
			} else {
				position.y -= velocity.y * deltaTime;
				if ((position.y - radius) < -0.38f) {
					dirY = 1;
				}
			}

			// If fully faded, reset
			if (alpha < 0.0f)
				reset();
		}
	}
	
	// USING TOUCH DETECTS IF I TOUCH THE BUBBLE AND CAN "TAKE" OVER IT
	public void updateTouch() {
		long currentTime = System.currentTimeMillis();
		float deltaTime = (currentTime - lastTime) / 1000.0f;
		lastTime = currentTime;

		// A held bubble stops moving on its own. It either follows the start touch or, once
		// ImageHelper.dragging is set, is let go with a throw speed.
		if (attached) {
			if(ImageHelper.dragging) {
				attached = false;
				ImageHelper.setOverlayEnabled(false);
				ImageHelper.setDragging(false);
				ImageHelper.setTouchPosition(false, -1.0f, -1.0f);
				ImageHelper.setStartTouchPosition(false, -1.0f, -1.0f);
		
				// The throw takes half of tiltX as horizontal speed, split into dirX and a
				// magnitude. tiltY is kept signed here because this mode adds velocity.y directly.
				velocity.x = ImageHelper.tiltX/2;
				velocity.y = ImageHelper.tiltY;
				if(velocity.x > 0) dirX = 1;
				else dirX = -1;
				velocity.x = Math.abs(velocity.x);
				
				ImageHelper.setTilt(false, 0.0f, 0.0f);
			} else {
				// -1.0 marks no touch position; touch x is halved here, matching the doubled x
				// bounds in the hit test below.
				if(ImageHelper.startTouchX != -1.0f) {
					position.x = ImageHelper.startTouchX/2.0f;
					position.y = ImageHelper.startTouchY;
				}
			}
		} else {
			
			// Hit test against the bubble's box, with x bounds doubled into touch units. For x =
			// 0.1 and radius 0.03, touchX must fall in (0.14, 0.26) and touchY in (y - 0.03, y +
			// 0.03).
			if((position.x - radius)*2 < ImageHelper.touchX && ImageHelper.touchX < (position.x + radius)*2) {
				if((position.y - radius) < ImageHelper.touchY && ImageHelper.touchY < (position.y + radius)) {
					ImageHelper.setOverlayEnabled(false);
					attached = true;
					ImageHelper.setTouchPosition(false, -1.0f, -1.0f);
					// Zeroing velocity means the move steps just below leave a newly grabbed
					// bubble where it is.
					velocity.x = 0f;
					velocity.y = 0f;
					velocity.z = 0f;
				}
			}

			if (dirX == 1)
				position.x += velocity.x * deltaTime;
			else
				position.x -= velocity.x * deltaTime;

			position.y += velocity.y * deltaTime;
			position.z += velocity.z * deltaTime;
			
		}

		// If bubble leaves the picture frame boundaries fade out
		if ((position.y - radius) > 0.38f)
			alpha = -0.01f;
		if (position.y < -0.6f)
			alpha = -0.01f;

		if (position.x > 0.4f || position.x < -0.4f)
			alpha = -0.01f;

		// If fully faded, reset
		if (alpha < 0.0f)
			reset();
	}
	
	// TOUCH WITH BOUNCING AT THE FRAME BOUNDARIES
	public void updateTouchBounce() {
		long currentTime = System.currentTimeMillis();
		float deltaTime = (currentTime - lastTime) / 1000.0f;
		lastTime = currentTime;

		if (needsInit) {
			reset();
			needsInit = false;
		} else {

			position.z += velocity.z * deltaTime;

			// Same grab and throw as updateTouch, but free bubbles bounce in the ±0.275 by ±0.38
			// box instead of leaving it.
			if(attached) {
				if(ImageHelper.dragging) {
					attached = false;
					ImageHelper.setOverlayEnabled(false);
					ImageHelper.setDragging(false);
					ImageHelper.setTouchPosition(false, -1.0f, -1.0f);
					ImageHelper.setStartTouchPosition(false, -1.0f, -1.0f);

					velocity.x = ImageHelper.tiltX/2;
					velocity.y = ImageHelper.tiltY;
					if(velocity.x > 0) dirX = 1;
					else dirX = -1;
					velocity.x = Math.abs(velocity.x);
					// Unlike updateTouch, the bounce code moves by dirY times the magnitude, so
					// the sign of tiltY is moved into dirY.
					if(velocity.y > 0) dirY = 1;
					else dirY = -1;
					velocity.y = Math.abs(velocity.y);

					ImageHelper.setTilt(false, 0.0f, 0.0f);
				} else {
					if(ImageHelper.startTouchX != -1.0f) {
						position.x = ImageHelper.startTouchX/2.0f;
						position.y = ImageHelper.startTouchY;
					}
				}
			} else {
				if((position.x - radius)*2 < ImageHelper.touchX && ImageHelper.touchX < (position.x + radius)*2) {
					if((position.y - radius) < ImageHelper.touchY && ImageHelper.touchY < (position.y + radius)) {
						ImageHelper.setOverlayEnabled(false);
						attached = true;
						ImageHelper.setTouchPosition(false, -1.0f, -1.0f);
						velocity.x = 0f;
						velocity.y = 0f;
						velocity.z = 0f;
					}
				}

				if (dirX == 1) {
					position.x += velocity.x * deltaTime;
					if ((position.x + radius) > 0.275f) {
						dirX = -1;
					}
				} else {
					position.x -= velocity.x * deltaTime;
					if ((position.x - radius) < -0.275f) {
						dirX = 1;
					}
				}
				if (dirY == 1) {
					position.y += velocity.y * deltaTime;
					if ((position.y + radius) > 0.38f) {
						dirY = -1;
					}
				} else {
					position.y -= velocity.y * deltaTime;
					if ((position.y - radius) < -0.38f) {
						dirY = 1;
					}
				}
			}

			// If fully faded, reset
			if (alpha < 0.0f)
				reset();
		}
	}

}
