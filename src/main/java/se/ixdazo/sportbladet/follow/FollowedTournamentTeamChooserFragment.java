/*
 * The tournament travels serialized in the arguments, and the rows come from its own team list, so
 * the tournaments parameter goes unused. Each createRows reads the followed ids from the store
 * again, so after a tap toggles the store, showRows picks up the new labels. Unlike
 * FollowedTeamChooserFragment, no local copy of the ids is kept.
 */
package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * The teams of one tournament, each marked as followed or not; a tap follows a team or stops
 * following it. Opened right after the tournament was followed.
 */
public class FollowedTournamentTeamChooserFragment extends FollowListFragment {

	private static final String ARG_TOURNAMENT = "tournament";

	/**
	 * Use this rather than the constructor: Android restores arguments when it recreates the
	 * fragment, so the tournament survives that.
	 */
	public static FollowedTournamentTeamChooserFragment newInstance(FollowedTournament tournament) {
		FollowedTournamentTeamChooserFragment fragment = new FollowedTournamentTeamChooserFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_TOURNAMENT, tournament);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected boolean needsTournamentList() {
		// The rows do not use the tournaments argument.
		return false;
	}

	@Override
	protected List<Row> createRows(List<Tournament> tournaments) {
		// A copy deserialized from the arguments; labels are decided from the store below, not
		// from the item.
		FollowedTournament tournament = (FollowedTournament) getArguments().getSerializable(ARG_TOURNAMENT);
		List<String> followedIds = getFollowedTeams().getTeamIds();
		String following = getString(R.string.follow_following);
		String follow = getString(R.string.follow_follow);
		List<Row> rows = new ArrayList<Row>();
		rows.add(Row.header(tournament.getName()));
		for (FollowedTeam team : tournament.getTeams()) {
			// Ids are compared as decimal strings, so team 42 matches "42".
			boolean followed = followedIds.contains(Integer.toString(team.getTeam().getId()));
			rows.add(Row.item(team, followed ? following : follow));
		}
		return rows;
	}

	@Override
	protected void onItemClicked(TitleAndImageUrlItem item) {
		// Toggles the team: it is stored and TeamAddedEvent posted, or removed and
		// TeamRemovedEvent posted.
		getFollowedTeams().addOrRemoveTeamId(Integer.toString(((FollowedTeam) item).getTeam().getId()));
		// Redraws so that createRows reads the changed store.
		showRows();
	}

	private FollowedTeamsProperties getFollowedTeams() {
		return new FollowedTeamsProperties(getActivity(), getSportProperties());
	}
}
