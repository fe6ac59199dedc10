package com.schibsted.android.sdk.exceptions;

/**
 * Stand-in for the sign-in SDK's base error. Unchecked, so a request may fail without its
 * constructor or execute() declaring it. The message is what the app parses for the text to show.
 */
public class SPiDException extends RuntimeException {

	public SPiDException(String message) {
		super(message);
	}
}
