package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.content.pm.PackageManager;

import se.ixdazo.android.util.Logger;

/**
 * The version lock: a version name on the locked list may not be used. The list comes from the
 * settings; until it is set, every version is allowed.
 */
public class SimpleProductValidator {

	private static final Logger log = Logger.getLogger();

	private static String[] lockedVersions = new String[0];

	public static void setLockedVersions(String[] versions) {
		lockedVersions = versions;
	}

	/** False only when the installed version name is on the locked list; an empty entry matches nothing. */
	public static boolean isAuthorizedVersion(Context context) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			log.error(e, "Package info missing");
			return true;
		}
		for (String locked : lockedVersions) {
			String trimmed = locked.trim();
			if (trimmed.length() > 0 && trimmed.equals(versionName)) {
				log.warn("Version %s is locked", versionName);
				return false;
			}
		}
		return true;
	}
}
