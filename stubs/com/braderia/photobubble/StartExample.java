/*
 * Starts the wallpaper with its default settings, prints four frames, swipes on bubble 0, prints
 * four more frames and lists each bubble whose summed velocity changed.
 */
package com.braderia.photobubble;

import com.braderia.bubble.Bubble;
import com.braderia.bubble.BubbleSystem;

import org.junit.Test;

/**
 * The start example: runs the wallpaper with Robolectric as the Android host and the GL stand-in as
 * OpenGL. It creates the service, its engine and the engine's GLSurfaceView with the renderer,
 * makes it visible, then does the GL thread's part: surface created and changed, and frames; it
 * swipes on a bubble through the engine and prints what each frame drew and which bubble was
 * thrown. Settings are what the "base64" preferences hold: the code's defaults here.
 * Run it with: mvn -q test -Dtest=StartExample
 */
public class StartExample extends WallpaperHarness {

	@Test
	public void run() {
		start();
		for (int i = 0; i < 4; i++)
			print("frame " + i);
		Bubble first = bubble(0);
		float[] speeds = new float[BubbleSystem.activeCount];
		for (int i = 0; i < speeds.length; i++)
			speeds[i] = bubble(i).velocity.x + bubble(i).velocity.y;
		System.out.printf("swipe from bubble 0 at (%.3f, %.3f), 60 pixels right and up in 0.1 s%n",
				first.position.x, first.position.y);
		swipe(first.position.x, first.position.y, 60, -60);
		for (int i = 4; i < 8; i++)
			print("frame " + i);
		for (int i = 0; i < speeds.length; i++)
			if (bubble(i).velocity.x + bubble(i).velocity.y != speeds[i])
				System.out.printf("bubble %d was thrown: speed (%.3f, %.3f) per second%n", i,
						bubble(i).velocity.x, bubble(i).velocity.y);
	}

	private void print(String label) {
		frame(0.25);
		System.out.println(label);
		for (StubGL.Draw draw : stub.draws)
			System.out.printf("  %-10s texture %2d at (%.3f, %.3f, %.3f)%n", draw.z == -100 ? "background" : "bubble",
					draw.texture, draw.x, draw.y, draw.z);
	}
}
