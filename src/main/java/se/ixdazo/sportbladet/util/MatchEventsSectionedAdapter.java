package se.ixdazo.sportbladet.util;

import android.widget.BaseAdapter;

/**
 * The match pages' report lists: a titled section per period, each with its events or goals.
 */
public class MatchEventsSectionedAdapter extends SectionedAdapter {

	public void addSection(String title, BaseAdapter adapter) {
		super.addSection(title, adapter);
	}
}
