package se.ixdazo.sportbladet.util;

import android.content.Context;

import se.ixdazo.android.util.Logger;
import se.sifo.analytics.mobileapptagging.android.MobileTaggingFramework;

/**
 * Sends page views to the audience-measurement framework, which the main screen sets up at start.
 */
public class Statistics {

	private static final Logger log = Logger.getLogger();

	/**
	 * Tags one view of the page. Nothing is sent before the framework has been set up.
	 */
	public void doStatisticsRequest(Context context, String page) {
		MobileTaggingFramework framework = MobileTaggingFramework.getInstance();
		if (framework == null) {
			log.warn("Statistics framework not set up, page %s not tagged", page);
			return;
		}
		log.debug("Tagging page %s", page);
		framework.sendTag(page);
	}

	/**
	 * Tags one view of the page for a single item, such as a match or a team, as "page/id".
	 */
	public void doStatisticsRequest(Context context, String page, int id) {
		doStatisticsRequest(context, page + "/" + id);
	}
}
