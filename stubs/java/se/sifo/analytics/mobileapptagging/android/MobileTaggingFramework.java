package se.sifo.analytics.mobileapptagging.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Stand-in for the audience-measurement library's tagging framework. It sends nothing: it keeps
 * the page tags it is sent, so a test can read them back through getSentTags().
 */
public class MobileTaggingFramework {

	private static MobileTaggingFramework instance;

	private final List<String> sentTags = new ArrayList<String>();

	private MobileTaggingFramework() {
	}

	/** Replaces the shared instance with a new one that has sent no tags. */
	public static synchronized MobileTaggingFramework createInstance(Context context, String cpId, String applicationName) {
		instance = new MobileTaggingFramework();
		return instance;
	}

	/** Null until createInstance has been called. */
	public static synchronized MobileTaggingFramework getInstance() {
		return instance;
	}

	public synchronized boolean sendTag(String category) {
		sentTags.add(category);
		return true;
	}

	/** Stand-in only: the tags sent so far, oldest first. */
	public synchronized List<String> getSentTags() {
		return new ArrayList<String>(sentTags);
	}
}
