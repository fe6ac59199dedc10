/*
 * Builds a header row per tournament, then a row per team, labelled "following" or "follow" by
 * whether the team's id is in a local list of followed ids. That list comes from setTeamIdList or,
 * when that was not called, from the stored followed teams on the first createRows. A tap toggles
 * the team both in the store and in the local list, then redraws the rows so the label flips.
 */
package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * Every tournament's teams, each marked as followed or not; a tap follows a team or stops
 * following it.
 */
public class FollowedTeamChooserFragment extends FollowListFragment {

	/**
	 * Null until setTeamIdList or the first createRows fills it; after that it is only changed by
	 * onItemClicked.
	 */
	private List<String> teamIdList;

	/** The teams followed when the chooser opens. */
	public void setTeamIdList(List<String> teamIdList) {
		// A copy, so the adds and removes in onItemClicked leave the caller's list, such as the
		// one carried by ShowFollowedTeamChooserEvent, untouched.
		this.teamIdList = new ArrayList<String>(teamIdList);
	}

	@Override
	protected List<Row> createRows(List<Tournament> tournaments) {
		if (teamIdList == null) {
			// getTeamIds returns a new list on each call, so this list can be changed freely.
			teamIdList = getFollowedTeams().getTeamIds();
		}
		String following = getString(R.string.follow_following);
		String follow = getString(R.string.follow_follow);
		List<Row> rows = new ArrayList<Row>();
		for (Tournament tournament : tournaments) {
			rows.add(Row.header(tournament.getName()));
			for (Team team : tournament.getTeams()) {
				// Ids are compared as decimal strings, so team 42 matches the stored "42".
				boolean followed = teamIdList.contains(Integer.toString(team.getId()));
				FollowedTeam item = FollowedTeam.createFollowedTeamFromTeam(tournament, team, followed,
						getSportProperties());
				rows.add(Row.item(item, followed ? following : follow));
			}
		}
		return rows;
	}

	@Override
	protected void onItemClicked(TitleAndImageUrlItem item) {
		String teamId = Integer.toString(((FollowedTeam) item).getTeam().getId());
		getFollowedTeams().addOrRemoveTeamId(teamId);
		// remove returns false when the id was absent, and then the id is added. This mirrors the
		// toggle in addOrRemoveTeamId: with ["7"], tapping team 7 empties the list, and tapping
		// team 9 then gives ["9"].
		if (!teamIdList.remove(teamId)) {
			teamIdList.add(teamId);
		}
		showRows();
	}

	/**
	 * A new store object on each call, for the current sport; the fragment must be attached, since
	 * the store is built from getActivity().
	 */
	private FollowedTeamsProperties getFollowedTeams() {
		return new FollowedTeamsProperties(getActivity(), getSportProperties());
	}
}
