package com.schibsted.android.sdk.exceptions;

/**
 * Stand-in for the sign-in SDK's error of the same name: A token request for an account that does not exist.
 */
public class SPiDUnknownUserException extends SPiDException {

	public SPiDUnknownUserException(String message) {
		super(message);
	}
}
