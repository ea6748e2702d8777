/*
 * Records GL10 calls through a proxy. Texture names count up from 1, uploads keep a view of their
 * buffer, and draws record the bound texture and last translation. Other calls do nothing, unlike
 * GL.
 */
package com.braderia.photobubble;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for OpenGL ES 1.0 (GL10): there is no GPU here, and OpenGL, a renderer, is not rebuilt.
 * It hands out new texture names from glGenTextures and keeps what was bound, uploaded, translated
 * and drawn, so that runs and tests can see it; every other call does nothing.
 */
class StubGL implements InvocationHandler {

	/** One glDrawArrays: the texture bound then and the last glTranslatef before it. */
	static class Draw {
		final int texture;
		final float x, y, z;

		Draw(int texture, float[] at) {
			this.texture = texture;
			x = at[0];
			y = at[1];
			z = at[2];
		}
	}

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	final List<Draw> draws = new ArrayList<>();
	/** The RGBA bytes last uploaded to each texture name. */
	final Map<Integer, ByteBuffer> textures = new HashMap<>();
	private int lastName, bound;
	private float[] translation = new float[3];

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++)
				names[(Integer) args[2] + i] = ++lastName;
			break;
		case "glBindTexture":
			bound = (Integer) args[1];
			break;
		case "glTexImage2D":
			textures.put(bound, (ByteBuffer) ((Buffer) args[8]).duplicate());
			break;
		case "glTranslatef":
			translation = new float[] { (Float) args[0], (Float) args[1], (Float) args[2] };
			break;
		case "glDrawArrays":
			draws.add(new Draw(bound, translation));
			break;
		default:
			break;
		}
		return null;
	}
}
