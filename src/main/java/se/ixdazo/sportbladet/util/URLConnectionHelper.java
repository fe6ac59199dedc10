package se.ixdazo.sportbladet.util;

/**
 * Holds the user agent that the app's own HTTP requests send, taken from the web view so the
 * servers see the same agent for both.
 */
public class URLConnectionHelper {

	private static volatile String userAgent;

	public static void setUserAgent(String agent) {
		userAgent = agent;
	}

	/** Null until the main screen has set it. */
	static String getUserAgent() {
		return userAgent;
	}
}
