package se.ixdazo.sportbladet.util;

/**
 * The TV page: one titled section over the day's televised matches.
 */
public class MatchesTvSectionedAdapter extends SectionedAdapter {

	public MatchesTvSectionedAdapter(String sectionTitle, MatchTvListAdapter adapter) {
		addSection(sectionTitle, adapter);
	}
}
