package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player in a match squad. Whether he is a substitute follows from the list the feed puts him
 * in, so it is not a key of its own.
 */
public class TeamPlayer {

	private final int playerId;
	private final String name;
	private final int shirtNumber;
	private final boolean goalKeeper;
	private final boolean substitute;

	TeamPlayer(JSONObject json, boolean substitute) throws JSONException {
		playerId = json.getInt("playerId");
		name = json.getString("name");
		shirtNumber = json.optInt("shirtNumber", 0);
		goalKeeper = json.optBoolean("goalKeeper", false);
		this.substitute = substitute;
	}

	/** The id the player details feed is asked for. */
	public int getPlayerId() {
		return playerId;
	}

	/** May hold HTML entities; the lineup renders it as HTML. */
	public String getName() {
		return name;
	}

	public int getShirtNumber() {
		return shirtNumber;
	}

	public boolean isGoalKeeper() {
		return goalKeeper;
	}

	public boolean isSubstitute() {
		return substitute;
	}
}
