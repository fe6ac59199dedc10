package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

/**
 * A league or cup. The tournament list of the sport gives each tournament with its teams, a day's
 * match feed gives it with that day's matches. Both are read the same way, and tournaments are
 * equal by id, so a tournament from a day feed is found in the sport's list.
 */
public class Tournament implements Serializable, TitleAndImageUrlItem {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger();

	private int id;
	private String name;
	private String country;
	private boolean cup;
	private String imageUrl;
	private List<Team> teams;
	/**
	 * Left out of the serialized form: Match is not Serializable, and the screens that get a
	 * tournament through their arguments do not read its matches.
	 */
	private transient List<Match> matches;

	private Tournament(JSONObject jsonData, SportProperties sportProperties) throws JSONException {
		this.id = jsonData.getInt("id");
		this.name = jsonData.getString("name");
		// Never null: the results list groups the tournaments by country in a TreeMap.
		this.country = jsonData.optString("country", "");
		this.cup = jsonData.optBoolean("isCup", false);
		this.imageUrl = sportProperties.getCountryFlagUrl(country);
		this.teams = createTeams(jsonData.optJSONArray("teams"));
		this.matches = createMatches(jsonData.optJSONArray("matches"), sportProperties);
	}

	/**
	 * Reads the sport's tournament list, {"tournaments": [...]}, each tournament with its teams.
	 * The list is a new one that callers may sort. Bad data gives IllegalArgumentException.
	 */
	public static List<Tournament> createTournamentListFromJson(JSONObject jsonData,
			SportProperties sportProperties) {
		return createTournamentList(jsonData, sportProperties);
	}

	/**
	 * Reads a day's match feed, which has the shape of the tournament list with each
	 * tournament's "matches" instead of its teams.
	 */
	public static List<Tournament> createTournamentListFromSportJson(JSONObject jsonData,
			SportProperties sportProperties) {
		return createTournamentList(jsonData, sportProperties);
	}

	/**
	 * The ids of a team's tournaments, from {"tournaments": [{"id": ...}, ...]}, in feed order.
	 */
	public static List<Integer> createTournamentIdListFromTeamJson(JSONObject jsonData) {
		try {
			JSONArray array = jsonData.getJSONArray("tournaments");
			List<Integer> result = new ArrayList<Integer>(array.length());
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getJSONObject(i).getInt("id"));
			}
			return result;
		} catch (JSONException e) {
			log.error("Failed to parse team tournaments jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	/**
	 * A new list with the followed tournaments first, in follow order, then the others in their
	 * given order.
	 */
	public static List<Tournament> sortTournaments(List<Tournament> tournaments, final List<Integer> followedIds) {
		List<Tournament> result = new ArrayList<Tournament>(tournaments);
		// The sort is stable, so tournaments of the same rank keep their order.
		Collections.sort(result, new Comparator<Tournament>() {
			@Override
			public int compare(Tournament a, Tournament b) {
				return Integer.valueOf(followRank(a)).compareTo(followRank(b));
			}

			private int followRank(Tournament tournament) {
				int index = followedIds.indexOf(tournament.getId());
				return index == -1 ? Integer.MAX_VALUE : index;
			}
		});
		return result;
	}

	private static List<Tournament> createTournamentList(JSONObject jsonData, SportProperties sportProperties) {
		try {
			JSONArray array = jsonData.getJSONArray("tournaments");
			List<Tournament> result = new ArrayList<Tournament>(array.length());
			for (int i = 0; i < array.length(); i++) {
				result.add(new Tournament(array.getJSONObject(i), sportProperties));
			}
			return result;
		} catch (JSONException e) {
			log.error("Failed to parse tournament jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private static List<Team> createTeams(JSONArray array) throws JSONException {
		List<Team> result = new ArrayList<Team>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				result.add(Team.createTeamFromJson(array.getJSONObject(i)));
			}
		}
		return result;
	}

	/**
	 * A match that cannot be read is logged and left out, so the rest of the day still shows.
	 */
	private static List<Match> createMatches(JSONArray array, SportProperties sportProperties) throws JSONException {
		List<Match> result = new ArrayList<Match>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					result.add(Match.createMatchFromJson(array.getJSONObject(i), sportProperties,
							Collections.<String> emptySet()));
				} catch (IllegalArgumentException e) {
					log.warn(e, "Skipping match %d of the feed", i);
				}
			}
		}
		return result;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getTitleString() {
		return name;
	}

	/** The country's flag. */
	public String getImageUrl() {
		return imageUrl;
	}

	public String getCountry() {
		return country;
	}

	public boolean isCup() {
		return cup;
	}

	public List<Team> getTeams() {
		return teams;
	}

	/** Empty for a tournament from the tournament list, or one that came through a Bundle. */
	public List<Match> getMatches() {
		return matches == null ? Collections.<Match> emptyList() : matches;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Tournament && ((Tournament) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
