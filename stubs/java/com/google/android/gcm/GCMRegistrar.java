/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm) together with the device's push
 * service behind it. Every device supports push; register() gives the app a registration id at once, keeps it in
 * the app's preferences and hands it to the app's GCMBaseIntentService, which the manifest declares with an
 * intent filter for the registration and receive actions (see GCMBaseIntentService for how pushes arrive).
 */
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stand-in device always has the push service. */
	public static void checkDevice(Context context) {
	}

	/**
	 * A device keeps its registration id for the app, so registering again hands over the same one. The id is made of
	 * letters, digits and dashes: the app formats it into URL templates.
	 */
	public static void register(Context context, String... senderIds) {
		SharedPreferences prefs = getPrefs(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			registrationId = "device-" + UUID.randomUUID();
			prefs.edit().putString(PROPERTY_REG_ID, registrationId).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	/** "" until the device has registered. */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
