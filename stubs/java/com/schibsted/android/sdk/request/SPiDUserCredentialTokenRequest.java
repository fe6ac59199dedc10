package com.schibsted.android.sdk.request;

import java.util.UUID;

import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;

/**
 * Stand-in for the sign-in SDK's password grant. With no server to ask, it signs in: it stores a
 * new token and reports completion on the UI thread.
 */
public class SPiDUserCredentialTokenRequest {

	private final SPiDAuthorizationListener listener;

	public SPiDUserCredentialTokenRequest(String username, String password, SPiDAuthorizationListener listener) {
		this.listener = listener;
	}

	public void execute() {
		SPiDClient.getInstance().storeToken(UUID.randomUUID().toString(), listener);
	}
}
