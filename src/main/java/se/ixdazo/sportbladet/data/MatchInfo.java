package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What one load of the match screen hands from the worker thread to the UI: the parsed match
 * (null when the body had not changed) and, on the initial load, the live-blog page URLs.
 */
public class MatchInfo {

	public boolean initialLoad;

	public Match match;

	/** Empty unless the initial load found live blogs; polls never set it, and the UI reads its size. */
	public List<String> coverItLiveUrls = new ArrayList<String>();
}
