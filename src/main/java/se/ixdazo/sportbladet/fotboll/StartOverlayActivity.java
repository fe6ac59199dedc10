/*
 * Supplies the start overlay layout to the shared overlay base activity.
 */
package se.ixdazo.sportbladet.fotboll;

import se.ixdazo.sportbladet.StartOverlayActivityBase;

public class StartOverlayActivity  extends StartOverlayActivityBase {
	@Override
	protected int getOverlayLayout() {
		return R.layout.activity_start_overlay;
	}
}
