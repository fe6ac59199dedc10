/*
 * A JavaScript-enabled WebView that, when a drag starts clear of its side margins and runs mostly
 * horizontally, asks its ancestors not to intercept the rest of the gesture. The margin comes from
 * a dimension resource at construction.
 */
package se.ixdazo.sportbladet.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import se.ixdazo.sportbladet.R;

public class WebViewWithDisabledVerticalScrolling extends WebView {

	private MotionTracker motionTracker;

	public WebViewWithDisabledVerticalScrolling(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupWebView();
	}

	public WebViewWithDisabledVerticalScrolling(Context context) {
		super(context);
		setupWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
		// getDimension gives pixels for this display; the cast drops the fraction.
		int swipeThresh = (int)getResources().getDimension(R.dimen.swipe_margin);
		motionTracker = new MotionTracker();
		motionTracker.setMarginThreshhold(swipeThresh);
		getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent mevent) {
		if (mevent.getAction() == MotionEvent.ACTION_DOWN) {
 				motionTracker.down(mevent);
		} else if (mevent.getAction() == MotionEvent.ACTION_MOVE) {
			// Re-checked on every move, so the request is sent each time the drag qualifies.
			if (motionTracker.isSwipeNotSide(mevent, WebViewWithDisabledVerticalScrolling.this)) {
				tellParentNotToInterruptUsWhileSideSwiping();
			}
		}
		return super.onTouchEvent(mevent);
	}

	private void tellParentNotToInterruptUsWhileSideSwiping() {
		requestDisallowInterceptTouchEvent(true);
	}

}
