package se.ixdazo.sportbladet.fotboll;

import java.util.UUID;

import android.content.SharedPreferences;

import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SimpleProductValidator;

/**
 * The start-up that every entry point needs: the settings, the device id, the image loader and
 * the sign-in client.
 */
public class AbFotbollApplication extends AbSportApplication {

	private static final String DEVICE_PREFS = "device";
	private static final String DEVICE_UUID_KEY = "uuid";

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = getSharedPreferences(DEVICE_PREFS, MODE_PRIVATE);
		deviceUuid = prefs.getString(DEVICE_UUID_KEY, null);
		if (deviceUuid == null) {
			deviceUuid = UUID.randomUUID().toString();
			prefs.edit().putString(DEVICE_UUID_KEY, deviceUuid).commit();
		}
		imageDownloader = new ImageDownloader();
		PropertiesHelper.setContext(getApplicationContext());
		PropertiesHelper.sync(null);
		// A push can start the process without StartActivity, so the stored lock is applied here too.
		SimpleProductValidator.setLockedVersions(PropertiesHelper.getLockedVersions());
		SpidPreferences.init(getApplicationContext());
	}
}
