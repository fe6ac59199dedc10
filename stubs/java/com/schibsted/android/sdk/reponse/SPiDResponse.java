package com.schibsted.android.sdk.reponse;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in SDK's API answer: the parsed JSON body. (The package name is spelled
 * as the SDK spells it.)
 */
public class SPiDResponse {

	private final JSONObject jsonObject;

	public SPiDResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
