package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * The games of a tournament, or of one team in it, by round.
 */
public class Schedule {

	private static final Logger log = Logger.getLogger();

	private List<Round> rounds = new ArrayList<Round>();

	/**
	 * Reads {"rounds": [{"games": [...]}, ...]}. Bad data gives IllegalArgumentException, so no
	 * half-read schedule is returned.
	 */
	public static Schedule createScheduleListFromJson(JSONObject jsonData) {
		try {
			return new Schedule(jsonData.getJSONArray("rounds"));
		} catch (JSONException e) {
			log.error("Failed to parse schedule jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private Schedule(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			rounds.add(new Round(array.getJSONObject(i)));
		}
	}

	public List<Round> getRounds() {
		return rounds;
	}
}
