package com.schibsted.android.sdk.request;

import java.util.UUID;

import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;

/**
 * Stand-in for the sign-in SDK's exchange of the code from the sign-in redirect for a token. It
 * stores a new token and reports completion on the UI thread.
 */
public class SPiDCodeTokenRequest {

	private final SPiDAuthorizationListener listener;

	public SPiDCodeTokenRequest(String code, SPiDAuthorizationListener listener) {
		this.listener = listener;
	}

	public void execute() {
		SPiDClient.getInstance().storeToken(UUID.randomUUID().toString(), listener);
	}
}
