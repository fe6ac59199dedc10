package se.ixdazo.sportbladet.data;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.sportbladet.util.MatchStatus;

/**
 * One game of a schedule. Its teams carry the score; a game not yet started shows its kickoff
 * time instead.
 */
public class Game {

	private int id;
	private Date matchDate;
	private String matchTime;
	private MatchStatus status;
	private Team homeTeam;
	private Team awayTeam;

	/**
	 * "matchDate" is in epoch milliseconds, "matchTime" the kickoff as shown ("HH:mm") and
	 * "status" a MatchStatus name; an unknown name gives IllegalArgumentException.
	 */
	Game(JSONObject jsonData) throws JSONException {
		this.id = jsonData.getInt("id");
		this.matchDate = new Date(jsonData.getLong("matchDate"));
		this.matchTime = jsonData.optString("matchTime", "");
		this.status = MatchStatus.valueOf(jsonData.getString("status"));
		this.homeTeam = Team.createTeamFromJson(jsonData.getJSONObject("homeTeam"));
		this.awayTeam = Team.createTeamFromJson(jsonData.getJSONObject("awayTeam"));
	}

	/** The match id, with which the match screen loads the details. */
	public int getId() {
		return id;
	}

	public Date getMatchDate() {
		return matchDate;
	}

	public String getMatchTime() {
		return matchTime;
	}

	public MatchStatus getStatus() {
		return status;
	}

	public Team getHomeTeam() {
		return homeTeam;
	}

	public Team getAwayTeam() {
		return awayTeam;
	}
}
