package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One side's kit and formation in a match.
 */
public class TeamInformation {

	private final PlayerShirt playerShirt;
	private final PlayerShirt goalKeeperShirt;
	private final List<Integer> formation;

	TeamInformation(JSONObject json) throws JSONException {
		playerShirt = new PlayerShirt(json.getJSONObject("playerShirt"));
		goalKeeperShirt = new PlayerShirt(json.getJSONObject("goalKeeperShirt"));
		JSONArray rows = json.optJSONArray("formation");
		if (rows == null) {
			formation = Collections.emptyList();
		} else {
			List<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < rows.length(); i++) {
				list.add(rows.getInt(i));
			}
			formation = list;
		}
	}

	public PlayerShirt getPlayerShirt() {
		return playerShirt;
	}

	public PlayerShirt getGoalKeeperShirt() {
		return goalKeeperShirt;
	}

	/**
	 * Outfield players per row from defence to attack, the goalkeeper not counted: [4, 4, 2].
	 * Empty when the feed gives none.
	 */
	public List<Integer> getFormation() {
		return formation;
	}
}
