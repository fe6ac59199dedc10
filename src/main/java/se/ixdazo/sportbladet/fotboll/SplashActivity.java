/*
 * Abstract base activity that shows a full-screen, non-cancelable splash dialog on resume when
 * IdleDetector reports that the splash key has idled out. The dialog is removed after
 * SPLASH_DURATION or when the activity is destroyed. Each removal calls IdleDetector.invalidate
 * for that key, and if the subclass implements OnSplashDoneListener it is told the splash is done.
 */
package se.ixdazo.sportbladet.fotboll;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.SportBaseActivity;
import se.ixdazo.sportbladet.validation.IdleDetector;

public abstract class SplashActivity extends SportBaseActivity {
	public static final String SPLASH_IDLE_KEY = "activity.splash";

	private static final String KEY_SPLASH_HAS_BEEN_SHOWN = "splashHasBeenShown";

	/**
	 * In milliseconds, as postDelayed expects, so five seconds.
	 */
	private static final int SPLASH_DURATION = 5000;

	private static final Logger log = Logger.getLogger();
    private Dialog splashDialog;
    private OnSplashDoneListener callback;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		log.debug("SplashActivity.onCreate");
		super.onCreate(savedInstanceState);
		try {
			
			// Subclasses opt in to the done callback just by implementing the interface; otherwise
			// the cast fails and the callback stays null.
			callback = (OnSplashDoneListener)this;
		} catch (ClassCastException e){
			callback = null;
		}
	}

	@Override
	protected void onResume() {
		log.debug("SplashActivity.onResume");
		if (hasBeenIdleLongEnough()) {
			// The check runs before super.onResume, so the dialog is up before the rest of resume
			// work.
			showSplashScreen();
		}
		super.onResume();
	}
	
	public boolean hasBeenIdleLongEnough() {
		boolean hasIdledOut = IdleDetector.hasIdledOut(this,
				SPLASH_IDLE_KEY);
		if (hasIdledOut){
			log.debug("has idled out");
		}
		return hasIdledOut;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log.debug("SplashActivity.onSaveInstanceState");
		outState.putBoolean(KEY_SPLASH_HAS_BEEN_SHOWN, true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		removeSplashScreen();
		super.onDestroy();
	}
	
	private void showSplashScreen() {
		log.debug("showSplashScreen called");
		// A non-null dialog means one is already showing, so a second resume within the delay does
		// not stack dialogs.
		if (splashDialog != null) {
			log.debug("Splash screen already showing");
			return;
		} else {
			log.debug("Displaying splash dialog%n");
			splashDialog = new Dialog(this, R.style.Theme_SplashDialog);
			splashDialog.setContentView(R.layout.dialog_splash);
			splashDialog.setCancelable(false);
			splashDialog.show();
			
			// Hide the splash screen after some time
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skipped while finishing, and once onDestroy has removed the splash, as it
					// does when the activity is recreated.
					if (!isFinishing() && splashDialog != null) {
						removeSplashScreen();
					}
				}
			}, SPLASH_DURATION);
			
		}
	}
	
	protected void removeSplashScreen() {
		log.debug("Removing splash screen, dialog = %s", splashDialog);
		// The invalidate runs even when no dialog is showing, for example from onDestroy.
		IdleDetector.invalidate(this, SPLASH_IDLE_KEY);
		
		if (splashDialog != null) {
			log.debug("dismissing splash screen");
			splashDialog.dismiss();
			splashDialog = null;
		}
		
		if (callback != null) {
			// The listener is called on every removal, including from onDestroy with no dialog
			// shown.
			callback.splashIsDone();
		}
	}
	
	public interface OnSplashDoneListener{
		public void splashIsDone();
	}
}
