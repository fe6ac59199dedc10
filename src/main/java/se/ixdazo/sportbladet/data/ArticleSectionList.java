package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article list feed: its sections in order.
 */
public class ArticleSectionList {

	private List<ArticleSection> allArticleSections = new ArrayList<ArticleSection>();

	private ArticleSectionList(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			allArticleSections.add(new ArticleSection(array.getJSONObject(i)));
		}
	}

	/**
	 * Reads {"allArticleSections": [{"allArticles": [...]}, ...]}. A JSONException, as for text
	 * that is not JSON, tells the caller the feed is unusable.
	 */
	public static ArticleSectionList createArticleListFromJson(JSONObject jsonData) throws JSONException {
		return new ArticleSectionList(jsonData.getJSONArray("allArticleSections"));
	}

	public List<ArticleSection> getAllArticleSections() {
		return allArticleSections;
	}
}
