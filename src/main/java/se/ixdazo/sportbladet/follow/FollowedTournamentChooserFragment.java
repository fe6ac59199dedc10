/*
 * Offers the tournaments that are not followed yet, under country headers sorted by the TreeMap's
 * String order; within a country the order of the built list is kept. The followed ids come from
 * setTournamentIdList or, when that was not called, from the store on the first createRows. A tap
 * stores the tournament, adds it to the local list and redraws, so the tapped entry drops out.
 * Only then is TournamentSelectedEvent posted.
 */
package se.ixdazo.sportbladet.follow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * The tournaments not followed yet, grouped by country. A tap follows the tournament and asks the
 * main activity to offer its teams.
 */
public class FollowedTournamentChooserFragment extends FollowListFragment {

	/** A tournament was picked and followed. */
	public static class TournamentSelectedEvent {

		private final FollowedTournament tournament;

		TournamentSelectedEvent(FollowedTournament tournament) {
			this.tournament = tournament;
		}

		public FollowedTournament getTournament() {
			return tournament;
		}
	}

	/**
	 * Null until setTournamentIdList or the first createRows fills it; it only grows, in
	 * onItemClicked.
	 */
	private List<Integer> tournamentIdList;

	/** The tournaments followed when the chooser opens; they are not offered. */
	public void setTournamentIdList(List<Integer> tournamentIdList) {
		// A copy, so onItemClicked's add leaves the caller's list, such as the one in
		// ShowFollowedTournamentChooserEvent, untouched.
		this.tournamentIdList = new ArrayList<Integer>(tournamentIdList);
	}

	@Override
	protected List<Row> createRows(List<Tournament> tournaments) {
		if (tournamentIdList == null) {
			// When nothing is stored, getTournamentIds returns a new list of the sport's default
			// followed tournaments.
			tournamentIdList = new FollowedTournamentsProperties(getActivity(), getSportProperties()).getTournamentIds();
		}
		List<FollowedTournament> all = FollowedTournament.createFollowedTournamentListFromTournament(tournamentIdList,
				new FollowedTeamsProperties(getActivity(), getSportProperties()).getTeamIds(), tournaments,
				getSportProperties());
		// Sorted by String.compareTo, so a country "England" gets its header before "Spanien".
		Map<String, List<FollowedTournament>> byCountry = new TreeMap<String, List<FollowedTournament>>();
		for (FollowedTournament tournament : all) {
			if (tournament.isFollowed()) {
				continue;
			}
			// The first tournament of a country creates that country's list; later ones are
			// appended to it.
			List<FollowedTournament> list = byCountry.get(tournament.getCountry());
			if (list == null) {
				list = new ArrayList<FollowedTournament>();
				byCountry.put(tournament.getCountry(), list);
			}
			list.add(tournament);
		}
		List<Row> rows = new ArrayList<Row>();
		for (Map.Entry<String, List<FollowedTournament>> entry : byCountry.entrySet()) {
			rows.add(Row.header(entry.getKey()));
			for (FollowedTournament tournament : entry.getValue()) {
				// Null label: these rows carry no follow text.
				rows.add(Row.item(tournament, null));
			}
		}
		return rows;
	}

	@Override
	protected void onItemClicked(TitleAndImageUrlItem item) {
		FollowedTournament tournament = (FollowedTournament) item;
		// addTournamentId does nothing for an id that is already followed; otherwise it stores the
		// id and posts TournamentAddedEvent.
		new FollowedTournamentsProperties(getActivity(), getSportProperties()).addTournamentId(tournament.getId());
		// Keeps the local list in step with the store, so the rebuilt rows skip this tournament.
		tournamentIdList.add(tournament.getId());
		showRows();
		// Carries the whole FollowedTournament, the type that
		// FollowedTournamentTeamChooserFragment.newInstance takes.
		getEventBus().post(new TournamentSelectedEvent(tournament));
	}
}
