/*
 * Commits settings to preferences, starts the wallpaper through the harness, then checks the
 * StubGL draws. Each frame draws the background first at z = -100, then one draw per bubble.
 * Swipes go through the engine's real touch handler.
 */
package com.braderia.photobubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.braderia.bubble.Bubble;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** One test for each job of the wallpaper, with settings put in the preferences as a user's are. */
public class WallpaperJobsTest extends WallpaperHarness {

	private static Bitmap solid(int color, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * An 8 by 8 PNG of one colour, Base64 encoded the way the photo settings store it.
	 */
	private static String photo(int color) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		solid(color, 8).compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeBase64String(png.toByteArray());
	}

	@Test
	public void startDrawsTheBackgroundAndThreeBubbles() {
		start();
		frame(0.04);
		assertEquals(4, stub.draws.size());
		assertEquals(-100, stub.draws.get(0).z, 0);
		assertEquals(drawable(R.drawable.p1), stub.textures.get(stub.draws.get(0).texture));
		for (int i = 1; i < 4; i++) {
			// No bubble may use the background's texture, and draw i is translated to bubble i -
			// 1's y.
			assertNotEquals(stub.draws.get(0).texture, stub.draws.get(i).texture);
			assertEquals(bubble(i - 1).position.y, stub.draws.get(i).y, 0);
		}
	}

	/** Frames of half a second until bubble 0 goes down again; returns the highest y it reached. */
	private float highestBeforeBubbleZeroGoesDown() {
		Bubble b = bubble(0);
		float highest = b.position.y;
		// The loop stops when y falls below the previous sample, or after 40 frames (20 simulated
		// seconds). highest then holds the last y before the fall.
		for (int i = 0; i < 40 && b.position.y >= highest; i++) {
			highest = b.position.y;
			frame(0.5);
		}
		return highest;
	}

	@Test
	public void risingBubblesStartAgainAtTheBottomAfterLeavingTheFrame() {
		settings().putBoolean("isbounceatedge", false).commit();
		start();
		frame(0.04);
		assertTrue(highestBeforeBubbleZeroGoesDown() > -0.1f);
		// With bouncing off, the bubble must first rise above -0.1, then start again at (0, -0.4).
		assertEquals(-0.4f, bubble(0).position.y, 0);
		assertEquals(0, bubble(0).position.x, 0);
	}

	@Test
	public void bouncingBubblesTurnAtTheEdgeOfTheFrame() {
		start();
		frame(0.04);
		Bubble b = bubble(0);
		// The top of the bubble must pass 0.38, close to the frame's top edge at about 0.414,
		// before it turns.
		assertTrue(highestBeforeBubbleZeroGoesDown() + b.radius > 0.38f);
		assertTrue(b.position.y > 0);
		assertTrue(Math.abs(b.position.x) - b.radius < 0.275f + 0.05f);
	}

	@Test
	public void aSwipeOnABubbleThrowsItAndOneBesideItDoesNot() {
		settings().putString("bubblequantity", "1").commit();
		start();
		frame(0.04);
		frame(1);
		Bubble b = bubble(0);
		float vx = b.velocity.x, vy = b.velocity.y;
		// This swipe starts three radii beside the bubble, on the side toward the centre, and must
		// leave the bubble's velocity unchanged.
		swipe(b.position.x + (b.position.x > 0 ? -3 : 3) * b.radius, b.position.y, -40, 40);
		frame(0.02);
		frame(0.02);
		assertEquals(vx, b.velocity.x, 0);
		assertEquals(vy, b.velocity.y, 0);

		swipe(b.position.x, b.position.y, 40, -40);
		frame(0.02);
		frame(0.02);
		// 40 pixels in 0.1 s on a 470 pixel high screen, in frame units per second
		float expected = (float) (400 * 2 * Math.tan(Math.toRadians(22.5)) / HEIGHT);
		assertEquals(expected, b.velocity.x, 0.001);
		assertEquals(expected, b.velocity.y, 0.001);
		float x = b.position.x, y = b.position.y;
		frame(0.05);
		// The next frame moves the thrown bubble right and up, the way the swipe went.
		assertTrue(b.position.x > x);
		assertTrue(b.position.y > y);
	}

	@Test
	public void drawSceneAppliesSpeedSizeQuantityTypeAndBackground() {
		settings().putString("bubblespeed", "5").putString("bubblesize", "3").putString("bubblequantity", "5")
				.putString("selectedbubblecolor", "b4").putBoolean("isopencustomimage", false)
				.putString("bubblecolor", "p7_thumb").commit();
		start();
		// Speed and size are checked before the first frame, as start has already set the bubbles
		// up.
		for (Bubble b : engine.renderer.particles.bubbles) {
			assertTrue(b.velocity.y >= 3 / 10f);
			assertTrue(b.radius >= 0.08f);
		}
		frame(0.04);
		// Five bubbles plus the background. "p7_thumb" selects drawable p7 and "b4" selects
		// bubble4.
		assertEquals(6, stub.draws.size());
		assertEquals(drawable(R.drawable.p7), stub.textures.get(stub.draws.get(0).texture));
		for (int i = 1; i < 6; i++)
			assertEquals(drawable(R.drawable.bubble4), stub.textures.get(stub.draws.get(i).texture));
	}

	@Test
	public void aPhotoReachesTheBubblesOneForAllOrOnePerBubble() {
		// The expected colours are read the same way as the uploads.
		int red = pixels(solid(Color.RED, 1)).getInt(0), blue = pixels(solid(Color.BLUE, 1)).getInt(0);
		settings().putString("bubblesingleImage", photo(Color.RED)).commit();
		start();
		frame(0.04);
		for (int i = 1; i < 4; i++) {
			// With one photo, all three bubbles share one texture, built from the red photo.
			assertEquals(stub.draws.get(1).texture, stub.draws.get(i).texture);
			assertEquals(red, firstPixelOfDraw(i));
		}
		// stop destroys the engine so that the next start builds a fresh one with the new
		// settings.
		stop();

		settings().putString("pbubbletab", "tab1").putInt("bubblemultiImageNumber", 2)
				.putString("bubblemultiImage0", photo(Color.RED)).putString("bubblemultiImage1", photo(Color.BLUE))
				.commit();
		start();
		frame(0.04);
		// With tab one and two photos there are two bubbles, each with its own photo in order.
		assertEquals(3, stub.draws.size());
		assertEquals(red, firstPixelOfDraw(1));
		assertEquals(blue, firstPixelOfDraw(2));
	}
}
