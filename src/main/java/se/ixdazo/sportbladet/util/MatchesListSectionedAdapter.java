package se.ixdazo.sportbladet.util;

import java.net.URI;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Tournament;

/**
 * A day's matches: per tournament a header with the country's flag and the tournament's name,
 * then its matches. The header names the odds columns when the day shows odds and some match of
 * the section has them.
 */
public class MatchesListSectionedAdapter extends SectionedAdapter {

	private final ImageDownloader imageDownloader;
	private final boolean showOdds;

	private static class TournamentHeader {
		final Tournament tournament;
		final URI flagUri;
		final boolean showOddsHeader;

		TournamentHeader(Tournament tournament, URI flagUri, boolean showOddsHeader) {
			this.tournament = tournament;
			this.flagUri = flagUri;
			this.showOddsHeader = showOddsHeader;
		}
	}

	public MatchesListSectionedAdapter(ImageDownloader imageDownloader, boolean showOdds) {
		this.imageDownloader = imageDownloader;
		this.showOdds = showOdds;
	}

	public void addTournamentSection(Tournament tournament, MatchesListAdapter matchAdapter, URI flagUri,
			boolean showOddsHeader) {
		matchAdapter.setShowOdds(showOdds);
		addSection(new TournamentHeader(tournament, flagUri, showOddsHeader), matchAdapter);
	}

	@Override
	protected View getHeaderView(Object header, View convertView, ViewGroup parent) {
		TournamentHeader section = (TournamentHeader) header;
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_matches_section, parent, false);
		((TextView) view.findViewById(R.id.sectionTitle)).setText(section.tournament.getName());
		imageDownloader.downloadImage(section.flagUri, (ImageView) view.findViewById(R.id.sectionFlag));
		view.findViewById(R.id.sectionOddsHeader).setVisibility(
				showOdds && section.showOddsHeader ? View.VISIBLE : View.GONE);
		return view;
	}
}
