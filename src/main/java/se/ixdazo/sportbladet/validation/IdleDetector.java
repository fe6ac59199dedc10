package se.ixdazo.sportbladet.validation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells whether something, named by a key, has gone unused long enough: for example whether the
 * splash should be shown again. The time of the last use is kept in preferences, so it counts
 * across launches.
 */
public class IdleDetector {

	private static final String PREFS_FILE_NAME = "idleDetector";

	/** How long a key stays fresh after invalidate: 30 minutes. */
	static final long IDLE_PERIOD_MILLIS = 30L * 60L * 1000L;

	/** True when the key was never invalidated or its last invalidate is older than the idle period. */
	public static boolean hasIdledOut(Context context, String key) {
		long lastUse = getPrefs(context).getLong(key, -1L);
		return lastUse < 0 || System.currentTimeMillis() - lastUse > IDLE_PERIOD_MILLIS;
	}

	/** Marks the key as used now; it idles out again after the idle period. */
	public static void invalidate(Context context, String key) {
		getPrefs(context).edit().putLong(key, System.currentTimeMillis()).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}
}
