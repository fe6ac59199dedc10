package com.schibsted.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.schibsted.android.sdk.configuration.SPiDConfiguration;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;

/**
 * Stand-in for the sign-in SDK's client: a sign-in service with no server. It keeps the
 * configuration it is given and the signed-in user's token, which it stores in the
 * SharedPreferences of the configured context so that the sign-in survives a restart of the app.
 * Every listener callback is delivered on the UI thread, as the app touches its views in them.
 */
public class SPiDClient {

	private static final String TOKEN_PREFS = "spidClientToken";
	private static final String TOKEN_KEY = "accessToken";

	private static SPiDClient instance;

	private SPiDConfiguration config;

	private SPiDClient() {
	}

	public static synchronized SPiDClient getInstance() {
		if (instance == null) {
			instance = new SPiDClient();
		}
		return instance;
	}

	public synchronized void configure(SPiDConfiguration config) {
		this.config = config;
	}

	/** Null until configure has been called. */
	public synchronized SPiDConfiguration getConfig() {
		return config;
	}

	/** True while a token is stored; false before the client is configured. */
	public boolean isAuthorized() {
		SharedPreferences prefs = tokenPrefs();
		return prefs != null && prefs.getString(TOKEN_KEY, null) != null;
	}

	/** Forgets the token, then reports completion. */
	public void apiLogout(SPiDAuthorizationListener listener) {
		storeToken(null, listener);
	}

	/**
	 * Stand-in only, for the token requests and logout: keeps the token (null forgets it) and
	 * reports to the listener on the UI thread. An unconfigured client has nowhere to keep it and
	 * reports a SPiDException instead.
	 */
	public void storeToken(final String token, final SPiDAuthorizationListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences prefs = tokenPrefs();
				if (prefs == null) {
					listener.onSPiDException(new SPiDException("The client is not configured"));
					return;
				}
				if (token == null) {
					prefs.edit().remove(TOKEN_KEY).commit();
				} else {
					prefs.edit().putString(TOKEN_KEY, token).commit();
				}
				listener.onComplete();
			}
		});
	}

	/** Stand-in only: where every listener callback is delivered. */
	public static void runOnUiThread(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}

	private SharedPreferences tokenPrefs() {
		SPiDConfiguration configuration = getConfig();
		if (configuration == null || configuration.getContext() == null) {
			return null;
		}
		return configuration.getContext().getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
	}
}
