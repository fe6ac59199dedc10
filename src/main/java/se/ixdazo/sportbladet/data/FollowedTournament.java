package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * A tournament as an item of the results list and the follow screens: the tournament, whether
 * the user follows it, and its teams marked as followed or not. The "add tournament" entry is a
 * FollowedTournament without a tournament, with id 0.
 */
public class FollowedTournament implements Serializable, TitleAndImageUrlItem {

	private static final long serialVersionUID = 1L;

	/** Id of the placeholder entry; the main activity opens the tournament chooser for it. */
	private static final int EMPTY_TOURNAMENT_ID = 0;

	private Tournament tournament;
	private int id;
	private String name;
	private String country;
	private String imageUrl;
	private boolean followed;
	private List<FollowedTeam> teams;

	private FollowedTournament(Tournament tournament, int id, String name, String country, String imageUrl,
			boolean followed, List<FollowedTeam> teams) {
		this.tournament = tournament;
		this.id = id;
		this.name = name;
		this.country = country;
		this.imageUrl = imageUrl;
		this.followed = followed;
		this.teams = teams;
	}

	/**
	 * The placeholder shown when nothing is followed; the title is its text. Its country is
	 * empty, not null, and it has no tournament and no image.
	 */
	public static FollowedTournament createEmptyTournament(String title) {
		return new FollowedTournament(null, EMPTY_TOURNAMENT_ID, title, "", null, false,
				Collections.<FollowedTeam> emptyList());
	}

	/**
	 * One entry for every tournament, in the given order. Followed team ids are decimal strings,
	 * as they are stored. A null tournament list (not loaded yet) gives an empty list.
	 */
	public static List<FollowedTournament> createFollowedTournamentListFromTournament(List<Integer> followedIds,
			List<String> followedTeamIds, List<Tournament> tournaments, SportProperties sportProperties) {
		List<FollowedTournament> result = new ArrayList<FollowedTournament>();
		if (tournaments == null) {
			return result;
		}
		for (Tournament tournament : tournaments) {
			List<FollowedTeam> teams = new ArrayList<FollowedTeam>();
			for (Team team : tournament.getTeams()) {
				boolean teamFollowed = followedTeamIds.contains(Integer.toString(team.getId()));
				teams.add(FollowedTeam.createFollowedTeamFromTeam(tournament, team, teamFollowed, sportProperties));
			}
			result.add(new FollowedTournament(tournament, tournament.getId(), tournament.getName(),
					tournament.getCountry(), tournament.getImageUrl(), followedIds.contains(tournament.getId()), teams));
		}
		return result;
	}

	/** Null for the placeholder. */
	public Tournament getTournament() {
		return tournament;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}

	public boolean isFollowed() {
		return followed;
	}

	public List<FollowedTeam> getTeams() {
		return teams;
	}

	@Override
	public String getTitleString() {
		return name;
	}

	/** The country's flag; null for the placeholder. */
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String toString() {
		return "{id=" + id + ", name=" + name + ", country=" + country + ", followed=" + followed + "}";
	}
}
