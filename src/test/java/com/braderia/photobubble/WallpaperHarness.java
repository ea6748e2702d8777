/*
 * Base for the Robolectric tests. start builds the service and engine, makes the engine visible
 * and calls the renderer's surface callbacks with the StubGL proxy, all on the test thread. After
 * that, frame draws single frames with a fixed elapsed time, swipe sends real touch events, and
 * the stub's draws and textures show what each frame drew and uploaded. Tests commit settings to
 * the "base64" preferences before start.
 */
package com.braderia.photobubble;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.braderia.bubble.Bubble;
import com.braderia.photobubble.util.ImageHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

/**
 * Runs the wallpaper as Android joins it: the service, its engine and, in place of the GL thread,
 * the renderer's surface and frame callbacks with the GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallpaperHarness {

	/** Robolectric's screen, in pixels. */
	static final int WIDTH = 320, HEIGHT = 470;
	/**
	 * This is the same value as ImageHelper's HALF_FRAME and is used to turn frame points back
	 * into pixels.
	 */
	private static final double HALF_FRAME = Math.tan(Math.toRadians(22.5));

	final StubGL stub = new StubGL();
	BubbleWallpaperService.BubbleEngine engine;

	static SharedPreferences.Editor settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("base64", Context.MODE_PRIVATE).edit();
	}

	void start() {
		// ImageHelper's state is static and outlives a test, so a dragging flag left by an earlier
		// swipe is cleared.
		ImageHelper.setDragging(false);
		BubbleWallpaperService service = Robolectric.buildService(BubbleWallpaperService.class).create().get();
		engine = (BubbleWallpaperService.BubbleEngine) service.onCreateEngine();
		// buildService only creates the service, so the engine's lifecycle is driven here by hand.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		engine.renderer.onSurfaceCreated(stub.gl, null);
		// WIDTH and HEIGHT give the renderer the same screen that ImageHelper's touch conversion
		// assumes.
		engine.renderer.onSurfaceChanged(stub.gl, WIDTH, HEIGHT);
	}

	@After
	public void stop() {
		if (engine != null) {
			engine.onVisibilityChanged(false);
			engine.onDestroy();
		}
	}

	Bubble bubble(int i) {
		return engine.renderer.particles.bubbles[i];
	}

	/** Draws one frame as if the given seconds had passed since the last one. */
	void frame(double seconds) {
		// Setting each bubble's lastTime that many milliseconds back makes the next frame see
		// exactly that gap, independent of the wall clock.
		for (Bubble b : engine.renderer.particles.bubbles)
			b.lastTime = System.currentTimeMillis() - (long) (seconds * 1000);
		// Only this frame's draws are kept.
		stub.draws.clear();
		engine.renderer.onDrawFrame(stub.gl);
	}

	/**
	 * A swipe of 100 ms through the engine, from the pixel where frame point (x, y) is drawn, with
	 * two frames drawn while the finger moves.
	 */
	void swipe(float x, float y, float dxPixels, float dyPixels) {
		// These lines invert the frame-to-pixel mapping. For example, frame point (0, 0) gives the
		// screen centre (160, 235), and y = HALF_FRAME gives pixel row 0.
		float px = (float) ((x / (HALF_FRAME * WIDTH / HEIGHT) + 1) * WIDTH / 2);
		float py = (float) ((1 - y / HALF_FRAME) * HEIGHT / 2);
		long t = SystemClock.uptimeMillis();
		// Both events carry down time t. The up has event time t + 100, so the engine computes a
		// 0.1 s swipe.
		engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		frame(0.02);
		frame(0.02);
		engine.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, px + dxPixels, py + dyPixels, 0));
	}

	static ByteBuffer pixels(Bitmap bitmap) {
		// ByteBuffer.equals compares the remaining bytes, so this heap copy equals the direct
		// buffer that Sprite uploaded when the pixels match.
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		buffer.position(0);
		return buffer;
	}

	static ByteBuffer drawable(int id) {
		return pixels(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id));
	}

	/** The colour of the first pixel uploaded to the texture that draw i used. */
	int firstPixelOfDraw(int i) {
		// Reads the first four bytes of the draw's last upload as one int. Tests read their
		// expected colour the same way, so byte order cancels out.
		return stub.textures.get(stub.draws.get(i).texture).getInt(0);
	}
}
