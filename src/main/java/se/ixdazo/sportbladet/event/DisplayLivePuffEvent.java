package se.ixdazo.sportbladet.event;

import se.ixdazo.sportbladet.data.ArticleInfo;

/**
 * Posted when a new live puff, the teaser article of the live-puff section, is to be shown.
 */
public class DisplayLivePuffEvent {

	private final LivePuffArticleInfo livePuffArticleInfo;

	public DisplayLivePuffEvent(LivePuffArticleInfo livePuffArticleInfo) {
		this.livePuffArticleInfo = livePuffArticleInfo;
	}

	public LivePuffArticleInfo getLivePuffArticleInfo() {
		return livePuffArticleInfo;
	}

	/**
	 * The article the live-puff section promotes.
	 */
	public static class LivePuffArticleInfo {

		private final ArticleInfo articleInfo;

		public LivePuffArticleInfo(ArticleInfo articleInfo) {
			this.articleInfo = articleInfo;
		}

		public ArticleInfo getArticleInfo() {
			return articleInfo;
		}
	}
}
