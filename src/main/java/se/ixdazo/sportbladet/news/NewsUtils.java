package se.ixdazo.sportbladet.news;

import java.util.Map;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;

/**
 * Finds the news section of a team in the configured map of sections (setting
 * followedTeamsNewsSections: space-separated "key:section" pairs, keys lower-cased).
 */
public class NewsUtils {

	private NewsUtils() {
	}

	/**
	 * The team's own section, by its id or its name, else the tournament's, by its id or its name.
	 * Names are matched lower-cased with spaces as underscores, since a key cannot hold a space.
	 * Null when the map knows neither.
	 */
	public static String getSectionFromTeamAndTournament(Map<String, String> newsSectionMap, Team team,
			Tournament tournament) {
		String section = find(newsSectionMap, Integer.toString(team.getId()), team.getName());
		if (section == null && tournament != null) {
			section = find(newsSectionMap, Integer.toString(tournament.getId()), tournament.getName());
		}
		return section;
	}

	private static String find(Map<String, String> newsSectionMap, String id, String name) {
		String section = newsSectionMap.get(id);
		if (StringUtils.isEmpty(section) && name != null) {
			section = newsSectionMap.get(StringUtils.toLowerCase(name.trim().replace(' ', '_')));
		}
		return StringUtils.isEmpty(section) ? null : section;
	}
}
