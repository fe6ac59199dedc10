package se.ixdazo.sportbladet.news;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.util.ImageDownloader;

/**
 * The rows of an article list: picture, title and description, in the order given.
 */
public class NewsListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/** Null when the application has none; rows then show no pictures. */
	private final ImageDownloader imageDownloader;
	private final int imageWidth;
	private final int imageHeight;
	private List<ArticleInfo> articles = new ArrayList<ArticleInfo>();

	public NewsListAdapter(Context context, ImageDownloader imageDownloader) {
		this.inflater = LayoutInflater.from(context);
		this.imageDownloader = imageDownloader;
		this.imageWidth = context.getResources().getDimensionPixelSize(R.dimen.news_item_image_width);
		this.imageHeight = context.getResources().getDimensionPixelSize(R.dimen.news_item_image_height);
	}

	public void setArticles(List<ArticleInfo> articles) {
		this.articles = articles;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public ArticleInfo getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return articles.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = inflater.inflate(R.layout.list_item_news, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) row.findViewById(R.id.newsItemImage);
			holder.title = (TextView) row.findViewById(R.id.newsItemTitle);
			holder.description = (TextView) row.findViewById(R.id.newsItemDescription);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		ArticleInfo article = getItem(position);
		holder.title.setText(cleanText(article.getTitle()));
		if (article.hasDescription()) {
			holder.description.setText(createDescriptionSpannable(row.getContext(), article));
			holder.description.setVisibility(View.VISIBLE);
		} else {
			holder.description.setVisibility(View.GONE);
		}
		String imageUrl = article.getImageUrl();
		if (imageDownloader != null && StringUtils.isNotEmpty(imageUrl)) {
			holder.image.setVisibility(View.VISIBLE);
			imageDownloader.downloadImage(ImageDownloader.createUri(imageUrl), R.drawable.news_image_placeholder,
					holder.image, imageWidth, imageHeight);
		} else {
			// Forget a recycled row's picture, so a late download does not land here.
			holder.image.setTag(null);
			holder.image.setVisibility(View.GONE);
		}
		return row;
	}

	/**
	 * Feed texts may hold HTML tags, entities and line breaks; this gives the plain text on one
	 * line. Null gives "".
	 */
	public static CharSequence cleanText(String text) {
		if (StringUtils.isEmpty(text)) {
			return "";
		}
		return Html.fromHtml(text).toString().replaceAll("\\s+", " ").trim();
	}

	/**
	 * The cleaned description. An entry that does not open as an article starts with its kind in
	 * bold colour ("BLOGG", "TV", "LÄNK"), so the reader knows what a tap opens.
	 */
	public static CharSequence createDescriptionSpannable(Context context, ArticleInfo articleInfo) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int labelId = getKindLabel(articleInfo);
		if (labelId != 0) {
			builder.append(context.getString(labelId));
			builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.news_kind_label)), 0,
					builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(' ');
		}
		builder.append(cleanText(articleInfo.getDescription()));
		return builder;
	}

	private static int getKindLabel(ArticleInfo articleInfo) {
		switch (articleInfo.getType()) {
		case BLOG:
			return R.string.news_kind_blog;
		case LIST:
			return R.string.news_kind_list;
		case LINK:
			return R.string.news_kind_link;
		default:
			return 0;
		}
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView description;
	}
}
