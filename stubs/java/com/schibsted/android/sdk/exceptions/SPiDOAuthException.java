package com.schibsted.android.sdk.exceptions;

/**
 * Stand-in for the sign-in SDK's error of the same name: A refused token request (bad credentials).
 */
public class SPiDOAuthException extends SPiDException {

	public SPiDOAuthException(String message) {
		super(message);
	}
}
