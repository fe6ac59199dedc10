package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * One standings table of a tournament. A league has one, a tournament with groups one per group.
 * The rows are teams in table order, so a team's position is its index plus one.
 */
public class TournamentTable {

	private static final Logger log = Logger.getLogger();

	private String name;
	private List<Team> tableData = new ArrayList<Team>();

	/**
	 * Reads {"tables": [{"name": ..., "tableData": [team, ...]}, ...]}. Bad data gives
	 * IllegalArgumentException.
	 */
	public static List<TournamentTable> createTableListFromJson(JSONObject jsonData) {
		try {
			JSONArray array = jsonData.getJSONArray("tables");
			List<TournamentTable> result = new ArrayList<TournamentTable>(array.length());
			for (int i = 0; i < array.length(); i++) {
				result.add(new TournamentTable(array.getJSONObject(i)));
			}
			return result;
		} catch (JSONException e) {
			log.error("Failed to parse table jsonData = %s", jsonData);
			throw new IllegalArgumentException("Failed to parse jsonObject", e);
		}
	}

	private TournamentTable(JSONObject jsonData) throws JSONException {
		this.name = jsonData.optString("name", "");
		JSONArray rows = jsonData.getJSONArray("tableData");
		for (int i = 0; i < rows.length(); i++) {
			tableData.add(Team.createTeamFromJson(rows.getJSONObject(i)));
		}
	}

	/** Empty when the table is the tournament's only one and goes by the tournament's name. */
	public String getName() {
		return name;
	}

	public List<Team> getTableData() {
		return tableData;
	}
}
