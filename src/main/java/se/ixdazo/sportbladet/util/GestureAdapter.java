package se.ixdazo.sportbladet.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A gesture listener to override only the gestures wanted, as the odds buttons do with a tap and a
 * fling. Unlike GestureDetector.SimpleOnGestureListener it takes the down event, because a touch
 * listener that refuses the down of a plain ImageView never sees the rest of the gesture.
 */
public class GestureAdapter implements GestureDetector.OnGestureListener {

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
