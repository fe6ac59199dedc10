package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * An entry of an article list: an article with its kind, description and picture, or a news
 * section (a menu entry) with the URL of its article list.
 */
public class ArticleInfo extends BaseArticleInfo implements TitleAndImageUrlItem {

	private ArticleEnum type;
	private String description;
	private String sectionUrl;
	private ArticleImage image;

	ArticleInfo(JSONObject jsonData) throws JSONException {
		super(jsonData);
		this.type = toType(jsonData.optString("type"));
		this.description = jsonData.optString("description", "");
		this.sectionUrl = jsonData.optString("sectionUrl", "");
		JSONObject imageData = jsonData.optJSONObject("image");
		this.image = imageData == null ? null : new ArticleImage(imageData);
	}

	/** Case does not matter; an unknown or missing kind is UNKNOWN. */
	private static ArticleEnum toType(String name) {
		for (ArticleEnum type : ArticleEnum.values()) {
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return ArticleEnum.UNKNOWN;
	}

	public ArticleEnum getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public boolean hasDescription() {
		return StringUtils.isNotEmpty(description);
	}

	/** Empty when the entry is not a section. */
	public String getSectionUrl() {
		return sectionUrl;
	}

	/** Null when the article has no picture. */
	public ArticleImage getImage() {
		return image;
	}

	@Override
	public String getTitleString() {
		return getTitle();
	}

	public String getImageUrl() {
		return image == null ? null : image.getImageUrl();
	}

	/**
	 * By what a menu shows and opens, so a reread section list equals the old one unless a
	 * section changed.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArticleInfo)) {
			return false;
		}
		ArticleInfo other = (ArticleInfo) o;
		return getId() == other.getId() && getTitle().equals(other.getTitle())
				&& sectionUrl.equals(other.sectionUrl);
	}

	@Override
	public int hashCode() {
		return getId();
	}
}
