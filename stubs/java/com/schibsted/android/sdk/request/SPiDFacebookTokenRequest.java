package com.schibsted.android.sdk.request;

import java.util.Date;
import java.util.UUID;

import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;

/**
 * Stand-in for the sign-in SDK's exchange of a Facebook token for its own. It stores a new token
 * and reports completion on the UI thread.
 */
public class SPiDFacebookTokenRequest {

	private final SPiDAuthorizationListener listener;

	public SPiDFacebookTokenRequest(String appId, String facebookToken, Date expirationDate,
			SPiDAuthorizationListener listener) {
		this.listener = listener;
	}

	public void execute() {
		SPiDClient.getInstance().storeToken(UUID.randomUUID().toString(), listener);
	}
}
