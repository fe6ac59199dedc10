package com.schibsted.android.sdk.exceptions;

/**
 * Stand-in for the sign-in SDK's error of the same name: An error the sign-in service's API answered, such as a field it refused.
 */
public class SPiDApiException extends SPiDException {

	public SPiDApiException(String message) {
		super(message);
	}
}
