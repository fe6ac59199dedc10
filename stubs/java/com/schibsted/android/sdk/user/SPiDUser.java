package com.schibsted.android.sdk.user;

import java.util.Date;

import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;

/**
 * Stand-in for the sign-in SDK's account creation. An account is created without signing in (the
 * user confirms it by email first), so both calls only report completion, on the UI thread.
 */
public class SPiDUser {

	private SPiDUser() {
	}

	public static void signupWithCredentials(String email, String password, SPiDAuthorizationListener listener) {
		complete(listener);
	}

	public static void signupWithFacebook(String appId, String facebookToken, Date expirationDate,
			SPiDAuthorizationListener listener) {
		complete(listener);
	}

	private static void complete(final SPiDAuthorizationListener listener) {
		SPiDClient.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onComplete();
			}
		});
	}
}
