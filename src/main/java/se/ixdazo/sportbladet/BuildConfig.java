package se.ixdazo.sportbladet;

/**
 * Written by hand: aapt makes no BuildConfig. "stage" would select the stage settings.
 */
public final class BuildConfig {
	public static final String BUILD_TYPE = "release";
}
