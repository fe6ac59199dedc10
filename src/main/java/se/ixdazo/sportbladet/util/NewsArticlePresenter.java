package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.BaseArticleInfo;

/**
 * Opens a tapped entry of an article list the way its kind asks for. It only posts an event:
 * the screen that hosts the lists (the main screen) decides where the entry is shown.
 */
public class NewsArticlePresenter {

	private static final Logger log = Logger.getLogger();

	private final Context context;
	private final String categoryPrefix;

	/**
	 * @param categoryPrefix where the article was opened from; the article screen tags its
	 *        statistics with it
	 */
	public NewsArticlePresenter(Context context, String categoryPrefix) {
		this.context = context;
		this.categoryPrefix = categoryPrefix;
	}

	public void showArticleItem(ArticleInfo articleInfo) {
		log.debug("Showing %s article %d from %s", articleInfo.getType(), articleInfo.getId(), categoryPrefix);
		switch (articleInfo.getType()) {
		case TEXT:
			post(new LoadArticleEvent(articleInfo, categoryPrefix));
			break;
		case BLOG:
			post(new LoadBloggArticleEvent(articleInfo));
			break;
		case LIST:
			post(new LoadArticleListEvent(articleInfo));
			break;
		case LINK:
			post(new LoadLivePuffArticleEvent(articleInfo));
			break;
		default:
			// A kind added to the feeds after this version: say so rather than do nothing.
			log.warn("Article %d has a kind this version cannot open", articleInfo.getId());
			Toast.makeText(context, R.string.news_article_cannot_open, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private static void post(Object event) {
		EventBus.getDefault().post(event);
	}

	/** A news article, for the article screen. */
	public static class LoadArticleEvent {

		private final BaseArticleInfo articleInfo;
		private final String categoryPrefix;

		public LoadArticleEvent(BaseArticleInfo articleInfo, String categoryPrefix) {
			this.articleInfo = articleInfo;
			this.categoryPrefix = categoryPrefix;
		}

		public BaseArticleInfo getArticleInfo() {
			return articleInfo;
		}

		public String getCategoryPrefix() {
			return categoryPrefix;
		}
	}

	/** A blog post, shown from its link in a web view. */
	public static class LoadBloggArticleEvent {

		private final BaseArticleInfo articleInfo;

		public LoadBloggArticleEvent(BaseArticleInfo articleInfo) {
			this.articleInfo = articleInfo;
		}

		public BaseArticleInfo getArticleInfo() {
			return articleInfo;
		}
	}

	/** An entry that stands for a list of articles (TV clips), read from its section URL. */
	public static class LoadArticleListEvent {

		private final ArticleInfo articleInfo;

		public LoadArticleListEvent(ArticleInfo articleInfo) {
			this.articleInfo = articleInfo;
		}

		public ArticleInfo getArticleInfo() {
			return articleInfo;
		}
	}

	/** A link, such as the live puff's, opened in the browser. */
	public static class LoadLivePuffArticleEvent {

		private final BaseArticleInfo articleInfo;

		public LoadLivePuffArticleEvent(BaseArticleInfo articleInfo) {
			this.articleInfo = articleInfo;
		}

		public BaseArticleInfo getArticleInfo() {
			return articleInfo;
		}
	}
}
