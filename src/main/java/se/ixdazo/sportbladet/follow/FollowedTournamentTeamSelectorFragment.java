/*
 * Shows a header and the teams of the tournament passed in the arguments, with no labels. A tap
 * hands the team to the host activity through the listener interface, which onAttach requires the
 * activity to implement. It neither reads nor changes the followed teams.
 */
package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Bundle;

import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * The teams of a followed tournament, from the teams list; a tap hands the team to the host
 * activity, which opens it.
 */
public class FollowedTournamentTeamSelectorFragment extends FollowListFragment {

	public interface OnFollowedTournamentTeamSelectedListener {
		void onFollowedTournamentTeamSelected(FollowedTeam item);
	}

	private static final String ARG_TOURNAMENT = "tournament";

	/**
	 * Set in onAttach; onItemClicked relies on the fragment having been attached.
	 */
	private OnFollowedTournamentTeamSelectedListener listener;

	/**
	 * Arguments are restored on recreation, so the tournament survives it.
	 */
	public static FollowedTournamentTeamSelectorFragment newInstance(FollowedTournament tournament) {
		FollowedTournamentTeamSelectorFragment fragment = new FollowedTournamentTeamSelectorFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_TOURNAMENT, tournament);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach, with a message
			// naming the activity, rather than on a later tap.
			listener = (OnFollowedTournamentTeamSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFollowedTournamentTeamSelectedListener");
		}
	}

	@Override
	protected boolean needsTournamentList() {
		// The rows come from the tournament in the arguments.
		return false;
	}

	@Override
	protected List<Row> createRows(List<Tournament> tournaments) {
		FollowedTournament tournament = (FollowedTournament) getArguments().getSerializable(ARG_TOURNAMENT);
		List<Row> rows = new ArrayList<Row>();
		rows.add(Row.header(tournament.getName()));
		for (FollowedTeam team : tournament.getTeams()) {
			// Null label: nothing is followed or unfollowed here.
			rows.add(Row.item(team, null));
		}
		return rows;
	}

	@Override
	protected void onItemClicked(TitleAndImageUrlItem item) {
		// The team object is the one deserialized from the arguments.
		listener.onFollowedTournamentTeamSelected((FollowedTeam) item);
	}
}
