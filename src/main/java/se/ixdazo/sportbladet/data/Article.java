package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * An article as its own feed gives it. For a live-blog article the byline holds the page URL,
 * HTML-escaped. The text is HTML; the picture and the related articles are optional.
 */
public class Article {

	private static final Logger log = Logger.getLogger();

	private String byline;
	private String title;
	private String text;
	private ArticleImage image;
	private List<ArticleInfo> relatedArticles = new ArrayList<ArticleInfo>();

	/**
	 * "byline" is required; without it this gives IllegalArgumentException.
	 */
	public static Article createArticleFromJson(JSONObject jsonData) {
		return new Article(jsonData);
	}

	private Article(JSONObject jsonData) {
		try {
			this.byline = jsonData.getString("byline");
			this.title = jsonData.optString("title", "");
			this.text = jsonData.optString("text", "");
			JSONObject imageData = jsonData.optJSONObject("image");
			this.image = imageData == null ? null : new ArticleImage(imageData);
			JSONArray related = jsonData.optJSONArray("relatedArticles");
			for (int i = 0; related != null && i < related.length(); i++) {
				relatedArticles.add(new ArticleInfo(related.getJSONObject(i)));
			}
		} catch (JSONException e) {
			log.error("Failed to parse article jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	public String getByline() {
		return byline;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	/** Null when the article has no picture. */
	public ArticleImage getImage() {
		return image;
	}

	/** In feed order; empty when there are none. */
	public List<ArticleInfo> getRelatedArticles() {
		return relatedArticles;
	}
}
