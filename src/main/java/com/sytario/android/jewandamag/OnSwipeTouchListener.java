/*
 * Feeds each touch on a view to one GestureDetector, whose listener sorts a fling by its larger
 * axis into one of four swipes, and a tap into onClick. Subclasses override only the callbacks
 * they need.
 */
package com.sytario.android.jewandamag;

import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a view into swipes by the direction of the fling, and a single tap into
 * onClick. Each callback does nothing until overridden.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * Distances are in pixels, compared with the fling's distance on its main axis.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	/**
	 * Velocities from GestureDetector are in pixels per second.
	 */
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event makes onTouch return true for it, so the view keeps getting
			// the rest of the gesture and onFling can fire.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onClick();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// The longer axis picks the direction: a fling from x=300 to x=20 at a fixed y has
			// diffX -280 and diffY 0, so it is horizontal, passes both thresholds if fast enough,
			// and calls onSwipeLeft.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
			} else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffY > 0)
					onSwipeBottom();
				else
					onSwipeTop();
				return true;
			}
			// Returning false for a short or slow fling leaves the event unhandled and calls no
			// callback.
			return false;
		}
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	public void onSwipeTop() {
	}

	public void onSwipeBottom() {
	}

	public void onClick() {
	}
}
