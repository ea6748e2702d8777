/*
 * Uploads a bitmap into one GL texture. The two resource overloads decode a drawable and pass the
 * bitmap to the bitmap overload. That overload generates a texture name on first use, binds it,
 * sets linear filtering and uploads an ARGB_8888 copy as RGBA bytes. Later loads reuse the same
 * name, so a reload replaces the texture's pixels rather than adding a texture.
 */
package com.braderia.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A movable object drawn with one GL texture, loaded from its own drawable, another drawable or a
 * bitmap.
 */
public class Sprite extends MovableObject {

	/**
	 * The GL texture name; 0 until the first upload takes one from GL. A texture name that is
	 * copied in is uploaded into rather than replaced.
	 */
	public int textureId;

	private final int resourceId;

	public Sprite(int resourceId) {
		this.resourceId = resourceId;
	}

	public void loadTexture(GL10 gl, Context context) {
		loadTexture(gl, context, resourceId);
	}

	public void loadTexture(GL10 gl, Context context, int resId) {
		loadTexture(gl, context, BitmapFactory.decodeResource(context.getResources(), resId));
	}

	public void loadTexture(GL10 gl, Context context, Bitmap bitmap) {
		if (textureId == 0) {
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			textureId = names[0];
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// An ARGB_8888 bitmap holds its pixels as R, G, B, A bytes, the order GL_RGBA reads.
		Bitmap pixels = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		// The size is width * height * 4 bytes for ARGB_8888. The buffer is direct so GL can read
		// it.
		ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.getByteCount());
		pixels.copyPixelsToBuffer(buffer);
		// copyPixelsToBuffer leaves the position at the end, and GL reads from the position, so it
		// is rewound to 0.
		buffer.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, pixels.getWidth(), pixels.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
	}
}
