/*
 * Builds the teams list from the followed teams and the followed tournaments, and passes every
 * clicked item to the host activity. A change to the followed teams or tournaments arrives as one
 * of four events, each of which calls showRows.
 */
package se.ixdazo.sportbladet.team;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.follow.FollowListFragment;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * The teams list ("Lag"): the followed teams, the entry that adds one, and the followed
 * tournaments, whose teams can be picked from. Every item goes to the host activity.
 */
public class TeamsFragment extends FollowListFragment {

	public interface OnTeamSelectedListener {
		/** A FollowedTeam, a FollowedTournament, or the "add" entry. */
		void onTeamItemSelected(TitleAndImageUrlItem item);
	}

	private OnTeamSelectedListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener; any other activity fails here with a
			// ClassCastException naming it, so onItemClicked can call the listener without a
			// check.
			listener = (OnTeamSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTeamSelectedListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends the "lag" statistics request on every start, including on returning to the list.
		doStatisticsRequest("lag");
	}

	@Override
	public void onFragmentResume() {
		getSportBaseActivity().setTeamDrawerSelection();
		super.onFragmentResume();
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamAddedEvent event) {
		showRows();
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamRemovedEvent event) {
		showRows();
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamsSetEvent event) {
		showRows();
	}

	public void onEventMainThread(FollowedTournamentsProperties.TournamentsSetEvent event) {
		showRows();
	}

	@Override
	protected List<Row> createRows(List<Tournament> tournaments) {
		// Rows come in this order: the followed-teams header, the followed teams in stored id
		// order, the add entry, then the tournaments section. A stored id that matches no team in
		// the tournaments gets no row.
		List<Row> rows = new ArrayList<Row>();
		rows.add(Row.header(getString(R.string.followed_teams_followed)));
		for (String id : new FollowedTeamsProperties(getActivity(), getSportProperties()).getTeamIds()) {
			FollowedTeam team = findFollowedTeam(tournaments, id);
			if (team != null) {
				rows.add(Row.item(team, null));
			}
		}
		// The add entry is always present, even when no team is followed.
		rows.add(Row.item(new TextItem(getString(R.string.followed_teams_add_button)), null));
		List<FollowedTournament> followedTournaments = getFollowedTournamentsInOrder(tournaments);
		// The tournaments header appears only when at least one tournament is followed.
		if (!followedTournaments.isEmpty()) {
			rows.add(Row.header(getString(R.string.followed_tournaments_followed)));
			for (FollowedTournament tournament : followedTournaments) {
				rows.add(Row.item(tournament, null));
			}
		}
		return rows;
	}

	@Override
	protected void onItemClicked(TitleAndImageUrlItem item) {
		listener.onTeamItemSelected(item);
	}
}
