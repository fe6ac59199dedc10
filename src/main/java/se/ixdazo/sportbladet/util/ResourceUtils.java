package se.ixdazo.sportbladet.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import se.ixdazo.android.util.StringUtils;

/**
 * Finds the app's resources by the names that pushes carry.
 */
public class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * A push names its sound as a file ("goal.caf"); the app's raw resource of that name without
	 * the extension plays it. Without a name, or without such a resource, the device's default
	 * notification sound is used.
	 */
	public static Uri getSoundUri(Context context, String soundName) {
		if (StringUtils.isNotEmpty(soundName)) {
			String name = soundName.toLowerCase();
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}
			int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
			if (resId != 0) {
				return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
			}
		}
		return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}
}
