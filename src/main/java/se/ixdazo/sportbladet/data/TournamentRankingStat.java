/*
 * Builds a tournament's or team's three player rankings, either from one JSON object or from lists
 * the caller already has, and tells whether each ranking has rows. The JSON path reads each of the
 * three keys through rows and builds one row object per element in feed order. It logs any
 * JSONException and rethrows it as IllegalArgumentException. The instance only stores the lists it
 * is given, and the has-methods read them directly.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * The player rankings of a tournament or team: assists, goal scorers and cards, each a list of
 * rows in feed order.
 */
public class TournamentRankingStat {

	private static final Logger log = Logger.getLogger();

	private List<TournamentRankingAssistStat> assistStatList;
	private List<TournamentRankingGoalScorerStat> goalScorerList;
	private List<TournamentRankingDisciplinaryStat> disciplinaryList;

	private TournamentRankingStat(List<TournamentRankingAssistStat> assistStatList,
			List<TournamentRankingGoalScorerStat> goalScorerList,
			List<TournamentRankingDisciplinaryStat> disciplinaryList) {
		this.assistStatList = assistStatList;
		this.goalScorerList = goalScorerList;
		this.disciplinaryList = disciplinaryList;
	}

	/**
	 * Reads {"assistStatList": [...], "goalScorerList": [...], "disciplinaryList": [...]}; a
	 * missing list is empty. Bad data gives IllegalArgumentException.
	 */
	public static TournamentRankingStat createRankingStatFromJson(JSONObject jsonData) {
		// An element that is not a JSON object aborts the whole read instead of being skipped, so
		// a caller gets all three lists or the exception.
		try {
			List<TournamentRankingAssistStat> assists = new ArrayList<TournamentRankingAssistStat>();
			for (JSONObject row : rows(jsonData, "assistStatList")) {
				assists.add(new TournamentRankingAssistStat(row));
			}
			List<TournamentRankingGoalScorerStat> goals = new ArrayList<TournamentRankingGoalScorerStat>();
			for (JSONObject row : rows(jsonData, "goalScorerList")) {
				goals.add(new TournamentRankingGoalScorerStat(row));
			}
			List<TournamentRankingDisciplinaryStat> cards = new ArrayList<TournamentRankingDisciplinaryStat>();
			for (JSONObject row : rows(jsonData, "disciplinaryList")) {
				cards.add(new TournamentRankingDisciplinaryStat(row));
			}
			return new TournamentRankingStat(assists, goals, cards);
		} catch (JSONException e) {
			log.error("Failed to parse ranking jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	/** The lists are kept as given. */
	public static TournamentRankingStat createRankingStatFromLists(List<TournamentRankingAssistStat> assistStatList,
			List<TournamentRankingGoalScorerStat> goalScorerList,
			List<TournamentRankingDisciplinaryStat> disciplinaryList) {
		return new TournamentRankingStat(assistStatList, goalScorerList, disciplinaryList);
	}

	/**
	 * optJSONArray gives null both for a missing key and for a value that is not an array, so
	 * either case yields an empty list. For example, {"goalScorerList": 5} reads as no goal
	 * scorers.
	 */
	private static List<JSONObject> rows(JSONObject jsonData, String key) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray array = jsonData.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				result.add(array.getJSONObject(i));
			}
		}
		return result;
	}

	public List<TournamentRankingAssistStat> getAssistStatList() {
		return assistStatList;
	}

	public List<TournamentRankingGoalScorerStat> getGoalScorerList() {
		return goalScorerList;
	}

	public List<TournamentRankingDisciplinaryStat> getDisciplinaryList() {
		return disciplinaryList;
	}

	/**
	 * Lists read from JSON are never null. Lists passed to createRankingStatFromLists must be
	 * non-null for these checks to work.
	 */
	public boolean hasAssistStat() {
		return !assistStatList.isEmpty();
	}

	public boolean hasGoalScorerStat() {
		return !goalScorerList.isEmpty();
	}

	public boolean hasDisciplinaryStat() {
		return !disciplinaryList.isEmpty();
	}
}
