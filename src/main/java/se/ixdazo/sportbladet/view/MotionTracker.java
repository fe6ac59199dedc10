/*
 * Judges whether a drag is horizontal and began away from a view's side margins; down must record
 * the press point first, since both tests measure from it.
 */
package se.ixdazo.sportbladet.view;

import android.view.MotionEvent;
import android.view.View;

public class MotionTracker {

    private int marginThreshold = 30;
    private float pressDownX = -1;
    private float pressDownY = -1;
    private static final float SIDEWAYS_PATH_WIDTH = 10.0f; // margin of error for sideways paths

    public MotionTracker() {
    }

    public void down(MotionEvent mevent) {
        pressDownX = mevent.getX();
        pressDownY = mevent.getY();
    }

    public void setMarginThreshhold(int thresh) {
        this.marginThreshold = thresh;
    }

    public boolean isSwipeNotSide(MotionEvent mevent, View webview) {
        // Strict bounds: a press exactly at the margin counts as on the edge.
        boolean notOnEdge = pressDownX > marginThreshold && pressDownX < (webview.getWidth() - marginThreshold);
        boolean suitable = isSideSwipe(mevent);
        return notOnEdge && suitable;
    }

    public boolean isSideSwipe(MotionEvent mevent) {
        // Start (100,50), now (130,60): 30 > 10+10, so it is sideways; at (118,60), 18 is not.
        return Math.abs(pressDownX - mevent.getX()) > Math.abs(pressDownY - mevent.getY()) + (SIDEWAYS_PATH_WIDTH);
    }

}
