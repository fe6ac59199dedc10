package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.StringUtils;

/**
 * One section of an article list feed. The same feed shape serves the news menu, whose entries
 * are sections, and a section's own list, whose entries are mostly articles.
 */
public class ArticleSection {

	private List<ArticleInfo> allArticles = new ArrayList<ArticleInfo>();

	ArticleSection(JSONObject jsonData) throws JSONException {
		JSONArray array = jsonData.getJSONArray("allArticles");
		for (int i = 0; i < array.length(); i++) {
			allArticles.add(new ArticleInfo(array.getJSONObject(i)));
		}
	}

	/** Every entry, in feed order. */
	public List<ArticleInfo> getAllArticles() {
		return allArticles;
	}

	/** The news articles (TEXT) only. */
	public List<ArticleInfo> getArticles() {
		List<ArticleInfo> result = new ArrayList<ArticleInfo>();
		for (ArticleInfo article : allArticles) {
			if (article.getType() == ArticleEnum.TEXT) {
				result.add(article);
			}
		}
		return result;
	}

	/** The entries that lead to an article list of their own. */
	public List<ArticleInfo> getArticleSections() {
		List<ArticleInfo> result = new ArrayList<ArticleInfo>();
		for (ArticleInfo article : allArticles) {
			if (StringUtils.isNotEmpty(article.getSectionUrl())) {
				result.add(article);
			}
		}
		return result;
	}
}
