package com.schibsted.android.sdk.listener;

import java.io.IOException;

import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.reponse.SPiDResponse;

/**
 * Stand-in for the sign-in SDK's listener of API requests. The stand-in calls it on the UI thread.
 */
public interface SPiDRequestListener {

	void onComplete(SPiDResponse response);

	void onSPiDException(SPiDException exception);

	void onIOException(IOException exception);

	void onException(Exception exception);
}
