package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the match report. The type names the icon by prefix (see FotballEvent), so it is
 * required; the phrase is the text shown beside it.
 */
public class Event {

	private final int matchMinute;
	private final String eventType;
	private final String phrase;

	Event(JSONObject json) throws JSONException {
		matchMinute = json.optInt("matchMinute", 0);
		eventType = json.getString("eventType");
		phrase = json.optString("phrase", "");
	}

	/** 0 or less when the feed gives no minute; the list then shows none. */
	public int getMatchMinute() {
		return matchMinute;
	}

	public String getEventType() {
		return eventType;
	}

	public String getPhrase() {
		return phrase;
	}
}
