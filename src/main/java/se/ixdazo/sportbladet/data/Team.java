package se.ixdazo.sportbladet.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * A team as the feeds give it. The same object is a tournament's team, a side of a game or match
 * (then with its score) and a row of a table (then with the table figures), so the figures that a
 * feed does not carry are 0. Carried in fragment arguments, hence Serializable.
 */
public class Team implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger();

	private int id;
	private String name;
	private String externalId;
	private int score;
	private int played;
	private int won;
	private int drawn;
	private int lost;
	private int goalsFor;
	private int goalsAgainst;
	private int points;

	/**
	 * "id" and "name" are required; a missing or malformed one gives IllegalArgumentException.
	 */
	public static Team createTeamFromJson(JSONObject jsonData) {
		return new Team(jsonData);
	}

	private Team(JSONObject jsonData) {
		try {
			this.id = jsonData.getInt("id");
			this.name = jsonData.getString("name");
		} catch (JSONException e) {
			log.error("Failed to parse team jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
		// Logo URLs are built from the external id, which must not be null.
		this.externalId = jsonData.optString("externalId", "");
		this.score = jsonData.optInt("score");
		this.played = jsonData.optInt("played");
		this.won = jsonData.optInt("won");
		this.drawn = jsonData.optInt("drawn");
		this.lost = jsonData.optInt("lost");
		this.goalsFor = jsonData.optInt("goalsFor");
		this.goalsAgainst = jsonData.optInt("goalsAgainst");
		this.points = jsonData.optInt("points");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getExternalId() {
		return externalId;
	}

	public int getScore() {
		return score;
	}

	public int getPlayed() {
		return played;
	}

	public int getWon() {
		return won;
	}

	public int getDrawn() {
		return drawn;
	}

	public int getLost() {
		return lost;
	}

	public int getGoalsFor() {
		return goalsFor;
	}

	public int getGoalsAgainst() {
		return goalsAgainst;
	}

	public int getPoints() {
		return points;
	}

	/**
	 * By id, so a team read from one feed is found among the teams read from another, e.g. in a
	 * table's rows.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Team && ((Team) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "{id=" + id + ", name=" + name + ", externalId=" + externalId + "}";
	}
}
