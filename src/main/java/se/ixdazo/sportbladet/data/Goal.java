package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.sportbladet.fotboll.data.Score;

/**
 * A goal with the score right after it. The scorer may be unknown.
 */
public class Goal {

	private final int time;
	private final boolean homeScore;
	private final String player;
	private final Score score;

	Goal(JSONObject json) throws JSONException {
		time = json.optInt("time", 0);
		homeScore = json.getBoolean("homeScore");
		player = json.isNull("player") ? null : json.getString("player");
		score = Score.createScoreFromJson(json.getJSONObject("score"));
	}

	/** The minute; 0 or less when unknown. */
	public int getTime() {
		return time;
	}

	/** True when the home team scored (own goals count for the side that got the goal). */
	public boolean isHomeScore() {
		return homeScore;
	}

	public boolean hasPlayer() {
		return player != null && player.length() > 0;
	}

	public String getPlayer() {
		return player;
	}

	public int getHomeScore() {
		return score.getHomeTeamScore();
	}

	public int getAwayScore() {
		return score.getAwayTeamScore();
	}
}
