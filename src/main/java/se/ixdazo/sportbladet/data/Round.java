/*
 * Parses one round's "games" array into Game objects, kept in feed order.
 */
package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One round of a schedule: its games in feed order.
 */
public class Round {

	private List<Game> games = new ArrayList<Game>();

	Round(JSONObject jsonData) throws JSONException {
		// A missing "games" key throws JSONException, and any bad game entry aborts the whole
		// round.
		JSONArray array = jsonData.getJSONArray("games");
		for (int i = 0; i < array.length(); i++) {
			games.add(new Game(array.getJSONObject(i)));
		}
	}

	public List<Game> getGames() {
		return games;
	}
}
