package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The picture of an article with its size, so the view can be sized before it loads.
 */
public class ArticleImage {

	private String imageUrl;
	private int width;
	private int height;

	ArticleImage(JSONObject jsonData) throws JSONException {
		this.imageUrl = jsonData.getString("imageUrl");
		this.width = jsonData.optInt("width");
		this.height = jsonData.optInt("height");
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
