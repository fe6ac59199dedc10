/*
 * Lists the followed teams in follow order under a header and ends with a text row. A tap on a
 * team removes its id and saves the whole list with setTeamIds. That posts TeamsSetEvent, and
 * onEventMainThread rebuilds the rows when the event arrives. A tap on the text row posts
 * ShowFollowedTeamChooserEvent with the ids stored at that moment.
 */
package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * Settings screen of the followed teams: a tap on a team stops following it, and the last entry
 * asks the main activity for the team chooser.
 */
public class FollowedTeamFragment extends FollowListFragment {

	/** Asks for the team chooser, with the teams followed now. */
	public static class ShowFollowedTeamChooserEvent {

		/**
		 * The list read from the store at tap time; it is not copied here, and
		 * FollowedTeamChooserFragment.setTeamIdList copies it.
		 */
		private final List<String> teamIdList;

		ShowFollowedTeamChooserEvent(List<String> teamIdList) {
			this.teamIdList = teamIdList;
		}

		public List<String> getTeamIdList() {
			return teamIdList;
		}
	}

	/**
	 * Only TeamsSetEvent triggers a rebuild; the added and removed events that addOrRemoveTeamId
	 * posts are not handled here.
	 */
	public void onEventMainThread(FollowedTeamsProperties.TeamsSetEvent event) {
		showRows();
	}

	@Override
	protected List<Row> createRows(List<Tournament> tournaments) {
		List<Row> rows = new ArrayList<Row>();
		rows.add(Row.header(getString(R.string.followed_teams_followed)));
		String remove = getString(R.string.follow_remove);
		for (String id : getFollowedTeams().getTeamIds()) {
			FollowedTeam team = findFollowedTeam(tournaments, id);
			// A stored id with no team among the loaded tournaments gets no row, but it stays in
			// the store.
			if (team != null) {
				rows.add(Row.item(team, remove));
			}
		}
		// The one row that is not a FollowedTeam, which is how onItemClicked tells it apart; it
		// has no label.
		rows.add(Row.item(new TextItem(getString(R.string.followed_teams_add_button)), null));
		return rows;
	}

	@Override
	protected void onItemClicked(TitleAndImageUrlItem item) {
		FollowedTeamsProperties followedTeams = getFollowedTeams();
		if (item instanceof FollowedTeam) {
			List<String> ids = followedTeams.getTeamIds();
			// Removed by its string form, so team 12 removes "12"; the list is a fresh copy from
			// getTeamIds.
			ids.remove(Integer.toString(((FollowedTeam) item).getTeam().getId()));
			// No showRows here: the TeamsSetEvent posted by setTeamIds leads to it in
			// onEventMainThread.
			followedTeams.setTeamIds(ids);
		} else {
			getEventBus().post(new ShowFollowedTeamChooserEvent(followedTeams.getTeamIds()));
		}
	}

	private FollowedTeamsProperties getFollowedTeams() {
		return new FollowedTeamsProperties(getActivity(), getSportProperties());
	}
}
