package se.ixdazo.sportbladet;

import se.ixdazo.sportbladet.news.NewsSectionFragment;

/**
 * The TV section's article list: the latest clips as the TV screen, or the clips of one list
 * entry opened from another list.
 */
public class TvListFragment extends NewsSectionFragment {

	@Override
	protected String getCategoryPrefix() {
		return "tv";
	}

	/** Only reached when opened over another screen; then it closes. */
	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}
}
