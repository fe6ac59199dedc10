package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What is needed to open an article: its id and title, the URL of its JSON, and the web link
 * used for blog posts and outside links. Missing URLs are empty.
 */
public class BaseArticleInfo {

	private int id;
	private String title;
	private String url;
	private String linkUrl;

	protected BaseArticleInfo(JSONObject jsonData) throws JSONException {
		this.id = jsonData.getInt("id");
		this.title = jsonData.getString("title");
		this.url = jsonData.optString("url", "");
		this.linkUrl = jsonData.optString("linkUrl", "");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
