/*
 * Collects configuration values through chained setters that each return the builder; build()
 * passes them unchecked to a new SPiDConfiguration, leaving unset values null.
 */
package com.schibsted.android.sdk.configuration;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's fluent configuration builder. build() takes the values as they
 * are given, the secret included.
 */
public class SPiDConfigurationBuilder {

	private String clientID;
	private String clientSecret;
	private String appURLScheme;
	private String serverURL;
	private String serverRedirectUri;
	private String serverClientID;
	private Context context;

	public SPiDConfigurationBuilder clientID(String clientID) {
		this.clientID = clientID;
		return this;
	}

	public SPiDConfigurationBuilder clientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
		return this;
	}

	public SPiDConfigurationBuilder appURLScheme(String appURLScheme) {
		this.appURLScheme = appURLScheme;
		return this;
	}

	public SPiDConfigurationBuilder serverURL(String serverURL) {
		this.serverURL = serverURL;
		return this;
	}

	public SPiDConfigurationBuilder serverRedirectUri(String serverRedirectUri) {
		this.serverRedirectUri = serverRedirectUri;
		return this;
	}

	public SPiDConfigurationBuilder serverClientID(String serverClientID) {
		this.serverClientID = serverClientID;
		return this;
	}

	public SPiDConfigurationBuilder context(Context context) {
		this.context = context;
		return this;
	}

	public SPiDConfiguration build() {
		return new SPiDConfiguration(clientID, clientSecret, appURLScheme, serverURL, serverRedirectUri,
				serverClientID, context);
	}
}
