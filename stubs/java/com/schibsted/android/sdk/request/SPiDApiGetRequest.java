package com.schibsted.android.sdk.request;

import org.json.JSONException;
import org.json.JSONObject;

import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.exceptions.SPiDApiException;
import com.schibsted.android.sdk.listener.SPiDRequestListener;
import com.schibsted.android.sdk.reponse.SPiDResponse;

/**
 * Stand-in for the sign-in SDK's API GET request. The only API the app reads is the terms, which
 * the stand-in answers itself as {"data":{"terms":"..."}}; any other path is an API error. The
 * answer reaches the listener on the UI thread.
 */
public class SPiDApiGetRequest {

	private static final String TERMS_PATH = "/terms";
	private static final String TERMS = "<h2>Villkor</h2><p>Den här texten kommer från appens lokala"
			+ " ersättare för inloggningstjänsten, inte från tjänstens riktiga villkor.</p>";

	private final String path;
	private final SPiDRequestListener listener;

	public SPiDApiGetRequest(String path, SPiDRequestListener listener) {
		this.path = path;
		this.listener = listener;
	}

	public void execute() {
		SPiDClient.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!path.equals(TERMS_PATH) && !path.startsWith(TERMS_PATH + "?")) {
					listener.onSPiDException(new SPiDApiException("{path=Okänd sökväg: " + path + "}"));
					return;
				}
				try {
					JSONObject data = new JSONObject().put("terms", TERMS);
					listener.onComplete(new SPiDResponse(new JSONObject().put("data", data)));
				} catch (JSONException e) {
					listener.onException(e);
				}
			}
		});
	}
}
