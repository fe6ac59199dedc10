package com.schibsted.android.sdk.configuration;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's client configuration, made by SPiDConfigurationBuilder. It keeps
 * every value it is given; the app reads the client id and the forgotten-password page, and the
 * client keeps its token in the context's SharedPreferences.
 */
public class SPiDConfiguration {

	private final String clientID;
	private final String clientSecret;
	private final String appURLScheme;
	private final String serverURL;
	private final String serverRedirectUri;
	private final String serverClientID;
	private final Context context;

	SPiDConfiguration(String clientID, String clientSecret, String appURLScheme, String serverURL,
			String serverRedirectUri, String serverClientID, Context context) {
		this.clientID = clientID;
		this.clientSecret = clientSecret;
		this.appURLScheme = appURLScheme;
		this.serverURL = serverURL;
		this.serverRedirectUri = serverRedirectUri;
		this.serverClientID = serverClientID;
		this.context = context;
	}

	public String getClientID() {
		return clientID;
	}

	/** A page of the configured server, with no query: the app appends its own. */
	public String getForgotPasswordURL() {
		return serverURL + "/flow/forgotpassword";
	}

	public Context getContext() {
		return context;
	}
}
