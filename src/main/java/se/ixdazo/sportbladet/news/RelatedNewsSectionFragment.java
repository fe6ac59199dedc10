package se.ixdazo.sportbladet.news;

import android.os.Bundle;

/**
 * The related articles of the article shown last, which is the one whose related-articles action
 * opened this screen.
 */
public class RelatedNewsSectionFragment extends NewsSectionFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setArticles(NewsArticleFragment.getLastShownRelatedArticles());
	}

	@Override
	protected String getCategoryPrefix() {
		return "related";
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}
}
