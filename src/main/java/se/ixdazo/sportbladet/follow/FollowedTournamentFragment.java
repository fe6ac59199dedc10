/*
 * Rows are a header, the followed tournaments each labelled "remove", and a final text row. A tap
 * on a tournament removes its id and saves the list with setTournamentIds. That posts
 * TournamentsSetEvent, which onEventMainThread answers by rebuilding the rows. A tap on the text
 * row posts ShowFollowedTournamentChooserEvent with the ids stored at that moment.
 */
package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * Settings screen of the followed tournaments: a tap on a tournament stops following it, and the
 * last entry asks the main activity for the tournament chooser.
 */
public class FollowedTournamentFragment extends FollowListFragment {

	/** Asks for the tournament chooser, with the tournaments followed now. */
	public static class ShowFollowedTournamentChooserEvent {

		/**
		 * A fresh list read at tap time; FollowedTournamentChooserFragment copies it when it is
		 * set.
		 */
		private final List<Integer> tournamentIdList;

		ShowFollowedTournamentChooserEvent(List<Integer> tournamentIdList) {
			this.tournamentIdList = tournamentIdList;
		}

		public List<Integer> getTournamentIdList() {
			return tournamentIdList;
		}
	}

	/**
	 * TournamentAddedEvent, from addTournamentId, is not handled here; only a whole replacement
	 * triggers a rebuild.
	 */
	public void onEventMainThread(FollowedTournamentsProperties.TournamentsSetEvent event) {
		showRows();
	}

	@Override
	protected List<Row> createRows(List<Tournament> tournaments) {
		List<Row> rows = new ArrayList<Row>();
		rows.add(Row.header(getString(R.string.followed_tournaments_followed)));
		String remove = getString(R.string.follow_remove);
		for (FollowedTournament tournament : getFollowedTournamentsInOrder(tournaments)) {
			rows.add(Row.item(tournament, remove));
		}
		rows.add(Row.item(new TextItem(getString(R.string.followed_tournaments_add_button)), null));
		return rows;
	}

	@Override
	protected void onItemClicked(TitleAndImageUrlItem item) {
		FollowedTournamentsProperties followedTournaments = getFollowedTournaments();
		// Read before the branch because both branches use it. With nothing stored it holds the
		// sport's defaults, so removing 2 from defaults [1,2,3] stores [1,3], and the defaults
		// stop applying from then on.
		List<Integer> ids = followedTournaments.getTournamentIds();
		if (item instanceof FollowedTournament) {
			// Boxing picks remove(Object); remove(int) would remove by index, so id 5 on [3,5]
			// would throw instead of removing 5.
			ids.remove(Integer.valueOf(((FollowedTournament) item).getId()));
			// Posts TournamentsSetEvent, and the rows rebuild from that event.
			followedTournaments.setTournamentIds(ids);
		} else {
			getEventBus().post(new ShowFollowedTournamentChooserEvent(ids));
		}
	}

	private FollowedTournamentsProperties getFollowedTournaments() {
		return new FollowedTournamentsProperties(getActivity(), getSportProperties());
	}
}
