package com.schibsted.android.sdk.listener;

import java.io.IOException;

import com.schibsted.android.sdk.exceptions.SPiDException;

/**
 * Stand-in for the sign-in SDK's listener of token requests, sign-up and logout. The stand-in
 * calls it on the UI thread.
 */
public interface SPiDAuthorizationListener {

	void onComplete();

	void onSPiDException(SPiDException exception);

	void onIOException(IOException exception);

	void onException(Exception exception);
}
