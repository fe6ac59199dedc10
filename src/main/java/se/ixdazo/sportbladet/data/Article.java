package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * An article as its own feed gives it. For a live-blog article the byline holds the page URL,
 * HTML-escaped.
 */
public class Article {

	private static final Logger log = Logger.getLogger();

	private String byline;

	/**
	 * "byline" is required; without it this gives IllegalArgumentException.
	 */
	public static Article createArticleFromJson(JSONObject jsonData) {
		return new Article(jsonData);
	}

	private Article(JSONObject jsonData) {
		try {
			this.byline = jsonData.getString("byline");
		} catch (JSONException e) {
			log.error("Failed to parse article jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	public String getByline() {
		return byline;
	}
}
