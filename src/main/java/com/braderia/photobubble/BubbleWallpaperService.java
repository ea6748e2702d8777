/*
 * Each engine builds a GLSurfaceView whose getHolder returns the engine's own surface, attaches a
 * BubbleRenderer to it, and passes on visibility, the home-screen offset and touches. Visibility
 * pauses and resumes the view's GL thread. Touches become ImageHelper's static touch, tilt and
 * dragging state, which the swipe tests show moving the bubbles. onDestroy detaches the view so
 * that its GL thread ends.
 */
package com.braderia.photobubble;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.braderia.photobubble.util.ImageHelper;

/**
 * The live wallpaper: each engine draws the bubbles with a BubbleRenderer in a GLSurfaceView that
 * renders into the engine's surface.
 */
public class BubbleWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new BubbleEngine();
	}

	class BubbleEngine extends Engine {

		WallpaperGLSurfaceView view;
		BubbleRenderer renderer;
		private float downX, downY;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			view = new WallpaperGLSurfaceView(BubbleWallpaperService.this);
			renderer = new BubbleRenderer(BubbleWallpaperService.this);
			// setRenderer starts the view's GL thread, which draws through the overridden
			// getHolder below.
			view.setRenderer(renderer);
			// Without this call the engine's onTouchEvent gets no events.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				view.onResume();
			} else {
				view.onPause();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			// Only the horizontal page offset, from 0 to 1 across the home screens, reaches the
			// renderer.
			renderer.setOffset(xOffset);
		}

		/**
		 * A swipe throws the bubble where it starts: the down sets the touch, the up sets the
		 * swipe's velocity as the tilt and the dragging flag, with which the next frame grabs the
		 * bubble under the touch and the one after releases it.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
				// The flag stays false from the down until the up sets it.
				ImageHelper.setDragging(false);
				ImageHelper.setTouchPosition(true, downX, downY);
				ImageHelper.setStartTouchPosition(true, downX, downY);
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// The duration is at least 1 ms, so an up with the same time as its down never
				// divides by zero. For example, 40 pixels in 100 ms gives 400 pixels per second,
				// which setTilt then converts to frame units.
				float seconds = Math.max(1, event.getEventTime() - event.getDownTime()) / 1000f;
				ImageHelper.setTilt(true, (event.getX() - downX) / seconds, (event.getY() - downY) / seconds);
				ImageHelper.setDragging(true);
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.onDestroy();
		}

		/** A GLSurfaceView that draws into the engine's surface instead of a window's. */
		class WallpaperGLSurfaceView extends GLSurfaceView {

			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView registers its surface callbacks on whatever getHolder returns, so
				// its frames go to the wallpaper's surface and not to a window.
				return getSurfaceHolder();
			}

			void onDestroy() {
				// The view is never attached to a window, so the detach hook is called directly to
				// stop its GL thread.
				super.onDetachedFromWindow();
			}
		}
	}
}
