/*
 * A square drawn as a four-vertex triangle strip with the Sprite's texture. Its resource id is 0,
 * so its texture has to be loaded from a drawable or a bitmap passed in.
 */
package com.braderia.photobubble;

import com.braderia.bubble.Sprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured square from -1 to 1 in x and y at z 0; the renderer scales it to fill the screen.
 */
public class TexturedQuad extends Sprite {

	private final FloatBuffer vertexBuffer = toFloatBuffer(new float[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 });
	/**
	 * Bitmap row 0 is uploaded first and maps to t = 0. The top vertices therefore take t = 0,
	 * which keeps the image upright.
	 */
	private final FloatBuffer texCoordBuffer = toFloatBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });

	public TexturedQuad() {
		super(0);
	}

	private static FloatBuffer toFloatBuffer(float[] a) {
		// GL's client-side arrays need direct buffers in native byte order; each float takes 4
		// bytes.
		FloatBuffer buffer = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(a).position(0);
		return buffer;
	}

	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glColor4f(1, 1, 1, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
