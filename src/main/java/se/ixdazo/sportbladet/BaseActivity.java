package se.ixdazo.sportbladet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import se.ixdazo.android.util.Logger;

/**
 * Base of the app's activities: the first-run state and the installed version.
 */
public class BaseActivity extends SherlockFragmentActivity {

	private static final Logger log = Logger.getLogger();

	/** Preferences file of the app's own first-run flags. */
	static final String STATE_PREFS_FILE_NAME = "appState";

	private static final String KEY_HAS_STARTED = "hasStarted";

	/**
	 * True once the first-run flow has been completed, on this or an earlier launch.
	 */
	protected boolean hasStarted() {
		return getStatePreferences().getBoolean(KEY_HAS_STARTED, false);
	}

	/**
	 * Called when the first-run flow is done, so later launches go straight to the main screen.
	 */
	protected void setHasStarted() {
		getStatePreferences().edit().putBoolean(KEY_HAS_STARTED, true).commit();
	}

	protected String getVersionNameOrDefault(String defaultVersionName) {
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			return versionName != null ? versionName : defaultVersionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.warn(e, "No package info for %s", getPackageName());
			return defaultVersionName;
		}
	}

	SharedPreferences getStatePreferences() {
		return getSharedPreferences(STATE_PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}
}
