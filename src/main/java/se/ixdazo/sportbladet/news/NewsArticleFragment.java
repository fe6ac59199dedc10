package se.ixdazo.sportbladet.news;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.data.ArticleImage;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.PropertiesHelper;

/**
 * One article: title, picture and text, read from the arguments' "articleUrl", or from the
 * article URL of the settings for "articleId" when no URL is given. "categoryForStatistics" tags
 * the page view. An article with related articles offers them; the activity, as an
 * OnRelatedNewsArticlesSelectedListener, opens them.
 */
public class NewsArticleFragment extends SportBaseFragment {

	private static final Logger log = Logger.getLogger();

	/** The activity opens the related articles of the article shown last. */
	public interface OnRelatedNewsArticlesSelectedListener {
		void onRelatedNewsArticledSelected();
	}

	/**
	 * The related articles of the article whose action was tapped last. Read by
	 * RelatedNewsSectionFragment, which the activity creates with no arguments.
	 */
	private static List<ArticleInfo> lastShownRelatedArticles = Collections.emptyList();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private Article article;
	private boolean loadFailed;
	private int loadNumber;

	private ImageView imageView;
	private TextView titleView;
	private TextView textView;
	private View relatedButton;
	private View noDataView;

	static List<ArticleInfo> getLastShownRelatedArticles() {
		return lastShownRelatedArticles;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_article, container, false);
		imageView = (ImageView) view.findViewById(R.id.articleImage);
		titleView = (TextView) view.findViewById(R.id.articleTitle);
		textView = (TextView) view.findViewById(R.id.articleText);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		noDataView = view.findViewById(R.id.articleNoDataView);
		relatedButton = view.findViewById(R.id.relatedArticlesButton);
		relatedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRelatedArticles();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (article == null) {
			load();
		} else {
			showArticle();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle args = getArguments();
		if (args != null) {
			doStatisticsRequest(args.getString("categoryForStatistics"), args.getInt("articleId"));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imageView = null;
		titleView = null;
		textView = null;
		relatedButton = null;
		noDataView = null;
	}

	@Override
	public void reload() {
		if (getView() != null) {
			load();
		}
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	private String getArticleUrl() {
		Bundle args = getArguments();
		if (args == null) {
			return null;
		}
		String url = args.getString("articleUrl");
		return StringUtils.isNotEmpty(url) ? url : PropertiesHelper.getArticleUrl(args.getInt("articleId"));
	}

	private void load() {
		final String url = getArticleUrl();
		if (StringUtils.isEmpty(url)) {
			log.warn("No article to show");
			return;
		}
		final int number = ++loadNumber;
		Context context = getActivity();
		final Cache cache = context != null ? Cache.getCacheForDir(context.getCacheDir()) : null;
		showTabBarProgress();
		new Thread("article " + url) {
			@Override
			public void run() {
				Article result = null;
				try {
					log.debug("Loading article from url = %s", url);
					JSONObject json = JSONFetcher.getObject(url, cache);
					if (json != null) {
						result = Article.createArticleFromJson(json);
					}
				} catch (Exception e) {
					log.error(e, "Failed to read article from url = %s", url);
				}
				final Article loaded = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onLoaded(number, loaded);
					}
				});
			}
		}.start();
	}

	/** A failed reload keeps the article shown before. */
	private void onLoaded(int number, Article loaded) {
		if (number != loadNumber) {
			return;
		}
		hideTabBarProgress();
		loadFailed = loaded == null;
		if (loaded != null) {
			article = loaded;
		}
		showArticle();
	}

	private void showArticle() {
		if (titleView == null) {
			return;
		}
		noDataView.setVisibility(article == null && loadFailed ? View.VISIBLE : View.GONE);
		if (article == null) {
			return;
		}
		titleView.setText(NewsListAdapter.cleanText(article.getTitle()));
		textView.setText(Html.fromHtml(article.getText()));
		relatedButton.setVisibility(article.getRelatedArticles().isEmpty() ? View.GONE : View.VISIBLE);
		ArticleImage image = article.getImage();
		ImageDownloader downloader = getImageDownLoader();
		if (image != null && downloader != null) {
			imageView.setVisibility(View.VISIBLE);
			downloader.downloadImage(ImageDownloader.createUri(image.getImageUrl()), R.drawable.news_image_placeholder,
					imageView, image.getWidth(), image.getHeight());
		} else {
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The list is handed over when the action is tapped, not when the article is shown: the
	 * article below another one in the back stack is not shown again when that one is closed.
	 */
	private void showRelatedArticles() {
		Activity activity = getActivity();
		if (article != null && activity instanceof OnRelatedNewsArticlesSelectedListener) {
			lastShownRelatedArticles = new ArrayList<ArticleInfo>(article.getRelatedArticles());
			((OnRelatedNewsArticlesSelectedListener) activity).onRelatedNewsArticledSelected();
		}
	}
}
