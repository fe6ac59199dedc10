package se.ixdazo.sportbladet.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One televised match of the day: kickoff, the two teams and the channel.
 */
public class MatchTvInfo {

	private final String matchTime;
	private final String homeTeamName;
	private final String awayTeamName;
	private final String channel;

	private MatchTvInfo(JSONObject json) throws JSONException {
		matchTime = json.getString("matchTime");
		homeTeamName = json.getString("homeTeamName");
		awayTeamName = json.getString("awayTeamName");
		channel = json.getString("channel");
	}

	/**
	 * Reads the "matches" array of the TV feed, in feed order. A malformed entry fails the whole
	 * list, as a half list would look complete.
	 */
	public static List<MatchTvInfo> createMatchTvInfoListFromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("matches");
		List<MatchTvInfo> list = new ArrayList<MatchTvInfo>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new MatchTvInfo(array.getJSONObject(i)));
		}
		return list;
	}

	/** "HH:mm" as the feed gives it. */
	public String getMatchTime() {
		return matchTime;
	}

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public String getChannel() {
		return channel;
	}
}
