/*
 * Uses the harness like the jobs tests, committing settings before start and reading StubGL draws
 * and uploads. Here the settings are edge cases: names that match no drawable, a hidden
 * background, tab one with no photos, and a throw against a rising bubble's motion.
 */
package com.braderia.photobubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braderia.bubble.Bubble;

import org.junit.Test;

/** The rules and fallbacks that the jobs rest on. */
public class WallpaperRulesTest extends WallpaperHarness {

	@Test
	public void unknownBackgroundAndBubbleTypeFallBackToTheFirstAndAHiddenBackgroundIsNotDrawn() {
		settings().putString("bubblecolor", "p99_thumb").putString("selectedbubblecolor", "b9")
				.putBoolean("isopencustomimage", false).commit();
		start();
		frame(0.04);
		assertEquals(drawable(R.drawable.p1), stub.textures.get(stub.draws.get(0).texture));
		assertEquals(drawable(R.drawable.bubble1), stub.textures.get(stub.draws.get(1).texture));
		stop();

		// The unknown names committed above are still stored, so this start only adds the hidden
		// background. Every draw left is then a bubble at z = 0.
		settings().putBoolean("bubbleshowBgimage", false).commit();
		start();
		frame(0.04);
		assertEquals(3, stub.draws.size());
		for (StubGL.Draw draw : stub.draws)
			assertEquals(0, draw.z, 0);
	}

	@Test
	public void tabOneWithoutPhotosShowsOneBubbleWithTheDefaultPhoto() {
		settings().putString("pbubbletab", "tab1").commit();
		start();
		frame(0.04);
		assertEquals(2, stub.draws.size());
		assertEquals(drawable(R.drawable.mydefault).getInt(0), firstPixelOfDraw(1));
	}

	@Test
	public void aRisingBubbleIsThrownDownwardsToo() {
		settings().putBoolean("isbounceatedge", false).putString("bubblequantity", "1").commit();
		start();
		frame(0.04);
		frame(1);
		Bubble b = bubble(0);
		// The swipe goes 20 pixels left and 40 down in 0.1 s, so the tilt points down, against the
		// bubble's rise.
		swipe(b.position.x, b.position.y, -20, 40);
		frame(0.02);
		frame(0.02);
		float x = b.position.x, y = b.position.y;
		frame(0.05);
		// The throw must win over the rise: the next frame moves the bubble left and down.
		assertTrue(b.position.x < x);
		assertTrue(b.position.y < y);
	}
}
