/*
 * Static state written by the engine's touch handler, plus helpers that pick a bubble drawable and
 * build a photo bubble texture. initScreenSize must run before the pixel-converting setters and
 * applyBubbleOverlay, because they divide by or size from the stored screen. Until then width and
 * height are 0, which gives infinite touch values and a texture side of 0.
 */
package com.braderia.photobubble.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.braderia.photobubble.R;

/**
 * Touch state shared between the wallpaper's touch handler and the bubbles, and the building of
 * bubble textures.
 *
 * Bubbles are drawn at z = -1 under a 45 degree perspective, so the frame reaches tan(22.5 deg) up
 * and down from the centre. Touch y is in those frame units; touch x is twice the frame x. A setter
 * whose first argument is true takes screen pixels (pixels per second for the tilt) and converts
 * them; with false it stores the values as they are, such as the -1 markers for "no touch".
 */
public class ImageHelper {

	/**
	 * About 0.414, half the frame height at z = -1.
	 */
	private static final float HALF_FRAME = (float) Math.tan(Math.toRadians(22.5));

	public static boolean dragging = false;
	public static boolean overlayEnabled = false;
	public static float touchX = -1, touchY = -1, startTouchX = -1, startTouchY = -1;
	public static float tiltX = 0, tiltY = 0;

	private static int screenWidth, screenHeight;

	public static void initScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/** Twice the frame x: 2 * (2 * pixels / width) * HALF_FRAME * width / height. */
	private static float toTouchX(float pixels) {
		// The width cancels out. On a 320 by 470 screen, 100 pixels right of centre gives 4 * 100
		// / 470 * 0.414 ≈ 0.352.
		return 4 * pixels / screenHeight * HALF_FRAME;
	}

	private static float toTouchY(float pixels) {
		// The sign is flipped because screen y grows downward and frame y grows upward. On that
		// screen, 100 pixels below centre gives ≈ -0.176.
		return -2 * pixels / screenHeight * HALF_FRAME;
	}

	public static void setDragging(boolean dragging) {
		ImageHelper.dragging = dragging;
	}

	public static void setOverlayEnabled(boolean enabled) {
		overlayEnabled = enabled;
	}

	public static void setTouchPosition(boolean pixels, float x, float y) {
		// Positions are measured from the screen centre. setTilt skips that step because a
		// velocity has no origin.
		touchX = pixels ? toTouchX(x - screenWidth / 2f) : x;
		touchY = pixels ? toTouchY(y - screenHeight / 2f) : y;
	}

	public static void setStartTouchPosition(boolean pixels, float x, float y) {
		startTouchX = pixels ? toTouchX(x - screenWidth / 2f) : x;
		startTouchY = pixels ? toTouchY(y - screenHeight / 2f) : y;
	}

	public static void setTilt(boolean pixels, float x, float y) {
		tiltX = pixels ? toTouchX(x) : x;
		tiltY = pixels ? toTouchY(y) : y;
	}

	/**
	 * Any other name, "b1" and "b9" included, gives bubble1. A null type throws
	 * NullPointerException from the string switch.
	 */
	public static int getBubbleResource(String type) {
		switch (type) {
		case "b2": return R.drawable.bubble2;
		case "b3": return R.drawable.bubble3;
		case "b4": return R.drawable.bubble4;
		case "b5": return R.drawable.bubble5;
		case "b6": return R.drawable.bubble6;
		case "b7": return R.drawable.bubble7;
		case "b8": return R.drawable.bubble8;
		default: return R.drawable.bubble1;
		}
	}

	/**
	 * The photo scaled into a square texture with the bubble drawn over it. GL ES 1.0 needs a power
	 * of two side: the largest one within half the screen's shorter side.
	 */
	public static Bitmap applyBubbleOverlay(Context context, Bitmap photo, int bubbleRes) {
		// On a 320 by 470 screen, the shorter side 320 halves to 160, and highestOneBit gives 128.
		int side = Integer.highestOneBit(Math.min(screenWidth, screenHeight) / 2);
		// Canvas needs a mutable bitmap, hence the mutable ARGB_8888 copy, the config that Sprite
		// uploads.
		Bitmap texture = Bitmap.createScaledBitmap(photo, side, side, true).copy(Bitmap.Config.ARGB_8888, true);
		// A null source rect draws the whole bubble drawable stretched over the whole texture, on
		// top of the photo.
		new Canvas(texture).drawBitmap(BitmapFactory.decodeResource(context.getResources(), bubbleRes), null,
				new Rect(0, 0, side, side), null);
		return texture;
	}
}
