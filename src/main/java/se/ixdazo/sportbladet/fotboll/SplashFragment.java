/*
 * Abstract fragment base that only logs its creation and marks its saved state with a splash-shown
 * flag. Unlike SplashActivity, it never shows or times a splash itself.
 */
package se.ixdazo.sportbladet.fotboll;

import android.os.Bundle;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.SportBaseFragment;

public abstract class SplashFragment extends SportBaseFragment {
	public static final String SPLASH_IDLE_KEY = "activity.splash";

	private static final String KEY_SPLASH_HAS_BEEN_SHOWN = "splashHasBeenShown";
	private static final Logger log = Logger.getLogger(SplashFragment.class);

    @Override
	public void onCreate(Bundle savedInstanceState) {
		log.debug("SplashActivity.onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		log.debug("SplashActivity.onSaveInstanceState");
		// The flag is written as true on every save, whatever was shown.
		outState.putBoolean(KEY_SPLASH_HAS_BEEN_SHOWN, true);
		super.onSaveInstanceState(outState);
	}
}
