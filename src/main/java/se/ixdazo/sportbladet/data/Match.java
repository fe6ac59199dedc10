package se.ixdazo.sportbladet.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.fotboll.data.Score;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.MatchStatusDetail;
import se.ixdazo.sportbladet.util.SportProperties;

/**
 * A match with everything the match screen shows: status, report, goals, odds, statistics and
 * lineups. The day lists use the same object, with only the parts their feed carries.
 */
public class Match {

	private static final Logger log = Logger.getLogger();

	private final MatchBasicInfo basicInfo;
	private final MatchStatus status;
	private MatchStatusDetail statusDetail;
	private Date periodStart;
	private String referee;
	private String venue;
	private int round = -1;

	private List<Odds> odds = Collections.emptyList();
	private List<Event> events = Collections.emptyList();
	private List<Event> highlights = Collections.emptyList();
	private List<Goal> goals = Collections.emptyList();

	private Map<String, String> homeStatisticsMap = Collections.emptyMap();
	private Map<String, String> awayStatisticsMap = Collections.emptyMap();
	private TeamInformation homeTeamInformation;
	private TeamInformation awayTeamInformation;

	private List<TeamPlayer> homeStarters = Collections.emptyList();
	private List<TeamPlayer> homeSubstitutes = Collections.emptyList();
	private List<TeamPlayer> awayStarters = Collections.emptyList();
	private List<TeamPlayer> awaySubstitutes = Collections.emptyList();

	private Match(MatchBasicInfo basicInfo, MatchStatus status) {
		this.basicInfo = basicInfo;
		this.status = status;
	}

	/**
	 * Parses one match object. Events whose type matches the sport's event filter are dropped, and
	 * those whose type starts with one of its highlight types are also the highlights. Only the
	 * given statistics keys are kept. Bad or missing required data gives IllegalArgumentException.
	 */
	public static Match createMatchFromJson(JSONObject json, SportProperties sportProperties,
			Set<String> statisticsKeys) {
		try {
			Match match = new Match(createBasicInfo(json), MatchStatus.valueOf(json.getString("status")));
			match.statusDetail = MatchStatusDetail.valueOf(json.getString("statusDetail"));
			match.periodStart = json.isNull("periodStart") ? null : new Date(json.getLong("periodStart"));
			match.referee = optText(json, "referee");
			match.venue = optText(json, "venue");
			match.round = json.optInt("round", -1);
			match.odds = createOdds(json.optJSONArray("odds"));
			match.setEvents(json.optJSONArray("events"), sportProperties);
			match.goals = createGoals(json.optJSONArray("goals"));
			match.homeStatisticsMap = createStatistics(json.optJSONObject("homeStatistics"), statisticsKeys);
			match.awayStatisticsMap = createStatistics(json.optJSONObject("awayStatistics"), statisticsKeys);
			match.homeTeamInformation = createTeamInformation(json.optJSONObject("homeTeamInformation"));
			match.awayTeamInformation = createTeamInformation(json.optJSONObject("awayTeamInformation"));
			match.homeStarters = createPlayers(json.optJSONArray("homeStarters"), false);
			match.homeSubstitutes = createPlayers(json.optJSONArray("homeSubstitutes"), true);
			match.awayStarters = createPlayers(json.optJSONArray("awayStarters"), false);
			match.awaySubstitutes = createPlayers(json.optJSONArray("awaySubstitutes"), true);
			return match;
		} catch (JSONException e) {
			log.error("Failed to parse match jsonData = %s", json);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	/**
	 * A match from a schedule row, holding what the row knows: id, teams with their score,
	 * kickoff and status. It is used to open the match screen, which loads the rest.
	 */
	public static Match createMatchFromGame(Game game) {
		return new Match(new MatchBasicInfo(game.getId(), game.getHomeTeam(), game.getAwayTeam(),
				game.getMatchDate(), Collections.<Score> emptyList()), game.getStatus());
	}

	private static MatchBasicInfo createBasicInfo(JSONObject json) throws JSONException {
		List<Score> scores = new ArrayList<Score>();
		JSONArray array = json.optJSONArray("scores");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				scores.add(Score.createScoreFromJson(array.getJSONObject(i)));
			}
		}
		return new MatchBasicInfo(json.getInt("id"),
				Team.createTeamFromJson(json.getJSONObject("homeTeam")),
				Team.createTeamFromJson(json.getJSONObject("awayTeam")),
				new Date(json.getLong("matchDate")), scores);
	}

	/** Null for a missing, JSON null or empty value, so the has-methods stay simple. */
	private static String optText(JSONObject json, String key) {
		String text = json.isNull(key) ? null : json.optString(key);
		return StringUtils.isEmpty(text) ? null : text;
	}

	private static List<Odds> createOdds(JSONArray array) throws JSONException {
		if (array == null) {
			return Collections.emptyList();
		}
		List<Odds> list = new ArrayList<Odds>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new Odds(array.getJSONObject(i)));
		}
		return list;
	}

	private void setEvents(JSONArray array, SportProperties sportProperties) throws JSONException {
		if (array == null) {
			return;
		}
		String filter = sportProperties.getMatchEventFilterRegex();
		Pattern dropped = StringUtils.isEmpty(filter) ? null : Pattern.compile(filter);
		List<String> highlightTypes = sportProperties.getMatchHighlightEvents();
		events = new ArrayList<Event>();
		highlights = new ArrayList<Event>();
		for (int i = 0; i < array.length(); i++) {
			Event event = new Event(array.getJSONObject(i));
			if (dropped != null && dropped.matcher(event.getEventType()).find()) {
				continue;
			}
			events.add(event);
			// Prefixes, as the event icons use: "GOAL" also covers "GOAL_PENALTY".
			for (String type : highlightTypes) {
				if (event.getEventType().startsWith(type)) {
					highlights.add(event);
					break;
				}
			}
		}
	}

	private static List<Goal> createGoals(JSONArray array) throws JSONException {
		if (array == null) {
			return Collections.emptyList();
		}
		List<Goal> list = new ArrayList<Goal>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new Goal(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * Keeps the wanted keys whose value is a whole number of at least 0, as the statistics rows
	 * compute with them.
	 */
	private static Map<String, String> createStatistics(JSONObject json, Set<String> keys) {
		if (json == null) {
			return Collections.emptyMap();
		}
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> names = json.keys();
		while (names.hasNext()) {
			String key = names.next();
			if (keys.contains(key)) {
				String value = json.optString(key);
				try {
					if (Integer.parseInt(value) >= 0) {
						map.put(key, value);
					}
				} catch (NumberFormatException e) {
					log.warn("Skipping statistics value %s = %s", key, value);
				}
			}
		}
		return map;
	}

	private static TeamInformation createTeamInformation(JSONObject json) throws JSONException {
		return json == null ? null : new TeamInformation(json);
	}

	private static List<TeamPlayer> createPlayers(JSONArray array, boolean substitutes) throws JSONException {
		if (array == null) {
			return Collections.emptyList();
		}
		List<TeamPlayer> list = new ArrayList<TeamPlayer>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new TeamPlayer(array.getJSONObject(i), substitutes));
		}
		return list;
	}

	public int getId() {
		return basicInfo.getId();
	}

	public MatchBasicInfo getBasicInfo() {
		return basicInfo;
	}

	public MatchStatus getStatus() {
		return status;
	}

	/** Null only for a match made from a schedule row. */
	public MatchStatusDetail getStatusDetail() {
		return statusDetail;
	}

	/** When the running period began, from which the minute is counted; null when not given. */
	public Date getPeriodStart() {
		return periodStart;
	}

	public Team getHomeTeam() {
		return basicInfo.getHomeTeam();
	}

	public Team getAwayTeam() {
		return basicInfo.getAwayTeam();
	}

	public Date getMatchDate() {
		return basicInfo.getMatchDate();
	}

	/** Kickoff as "HH:mm" in the device's time zone. */
	public String getMatchTime() {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(getMatchDate());
	}

	public boolean hasReferee() {
		return referee != null;
	}

	public String getReferee() {
		return referee;
	}

	public boolean hasVenue() {
		return venue != null;
	}

	public String getVenue() {
		return venue;
	}

	/** -1 when the match belongs to no round (cups). */
	public int getRound() {
		return round;
	}

	public boolean isNotStarted() {
		return status == MatchStatus.NOT_STARTED;
	}

	public boolean isEnded() {
		return status == MatchStatus.ENDED;
	}

	public boolean isPostPoned() {
		return status == MatchStatus.POSTPONED;
	}

	public boolean isCancelled() {
		return status == MatchStatus.CANCELLED;
	}

	/** Half time of a running match. */
	public boolean isPaused() {
		return statusDetail != null && statusDetail.isHalftime();
	}

	public boolean isEndedAfterExtraTime() {
		return isEnded() && basicInfo.getScore(MatchBasicInfo.OVER_TIME) != null;
	}

	public boolean isEndedAfterPenalties() {
		return isEnded() && basicInfo.getScore(MatchBasicInfo.PENALTIES) != null;
	}

	/**
	 * The deciding score: the shoot-out result after penalties, otherwise the score after extra
	 * or full time.
	 */
	public int getHomeScore() {
		Score penalties = basicInfo.getScore(MatchBasicInfo.PENALTIES);
		return penalties == null ? basicInfo.getFullTimeOrOverTimeHomeScore() : penalties.getHomeTeamScore();
	}

	public int getAwayScore() {
		Score penalties = basicInfo.getScore(MatchBasicInfo.PENALTIES);
		return penalties == null ? basicInfo.getFullTimeOrOverTimeAwayScore() : penalties.getAwayTeamScore();
	}

	public List<Odds> getOdds() {
		return odds;
	}

	public boolean hasEvents() {
		return !events.isEmpty();
	}

	public boolean hasHighLights() {
		return !highlights.isEmpty();
	}

	public boolean hasGoals() {
		return !goals.isEmpty();
	}

	/** Minutes from and to are both included; feed order is kept. */
	public List<Event> getEventsForPeriod(int from, int to) {
		return eventsInPeriod(events, from, to);
	}

	public List<Event> getHighlightsForPeriod(int from, int to) {
		return eventsInPeriod(highlights, from, to);
	}

	private static List<Event> eventsInPeriod(List<Event> all, int from, int to) {
		List<Event> result = new ArrayList<Event>();
		for (Event event : all) {
			if (from <= event.getMatchMinute() && event.getMatchMinute() <= to) {
				result.add(event);
			}
		}
		return result;
	}

	public List<Goal> getGoalsForPeriod(int from, int to) {
		List<Goal> result = new ArrayList<Goal>();
		for (Goal goal : goals) {
			if (from <= goal.getTime() && goal.getTime() <= to) {
				result.add(goal);
			}
		}
		return result;
	}

	/**
	 * True when some statistic is there for both teams, and both kits are known for the bar
	 * colours.
	 */
	public boolean hasStatistics() {
		if (homeTeamInformation == null || awayTeamInformation == null) {
			return false;
		}
		for (String key : homeStatisticsMap.keySet()) {
			if (awayStatisticsMap.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

	public Map<String, String> getHomeStatisticsMap() {
		return homeStatisticsMap;
	}

	public Map<String, String> getAwayStatisticsMap() {
		return awayStatisticsMap;
	}

	/** Null when the feed gives none; hasStatistics and hasTeamPlayers are false then. */
	public TeamInformation getHomeTeamInformation() {
		return homeTeamInformation;
	}

	public TeamInformation getAwayTeamInformation() {
		return awayTeamInformation;
	}

	/** The lineup needs both kits for its section colours. */
	public boolean hasTeamPlayers() {
		return homeTeamInformation != null && awayTeamInformation != null
				&& !(homeStarters.isEmpty() && homeSubstitutes.isEmpty()
						&& awayStarters.isEmpty() && awaySubstitutes.isEmpty());
	}

	/**
	 * True when both sides have a formation and enough starters to fill it: the goalkeeper plus
	 * one player per place. Otherwise the lineup is shown as a plain list.
	 */
	public boolean hasStartFormation() {
		return fillsFormation(homeTeamInformation, homeStarters)
				&& fillsFormation(awayTeamInformation, awayStarters);
	}

	private static boolean fillsFormation(TeamInformation information, List<TeamPlayer> starters) {
		if (information == null || information.getFormation().isEmpty()) {
			return false;
		}
		int players = 1;
		for (int row : information.getFormation()) {
			players += row;
		}
		return starters.size() >= players;
	}

	/** Starters in lineup order: goalkeeper first, then row by row from defence to attack. */
	public List<TeamPlayer> getHomeStarters() {
		return homeStarters;
	}

	public List<TeamPlayer> getHomeSubstitutes() {
		return homeSubstitutes;
	}

	public List<TeamPlayer> getAwayStarters() {
		return awayStarters;
	}

	public List<TeamPlayer> getAwaySubstitutes() {
		return awaySubstitutes;
	}

	@Override
	public String toString() {
		return "{id=" + getId() + ", " + getHomeTeam().getName() + " - " + getAwayTeam().getName()
				+ ", status=" + status + "/" + statusDetail + ", events=" + events.size() + ", goals="
				+ goals.size() + "}";
	}
}
