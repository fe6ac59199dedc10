package se.ixdazo.sportbladet.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One provider's 1/X/2 odds for a match. The values are kept as the feed writes them, so they show
 * unchanged ("2.10" stays "2.10").
 */
public class Odds {

	private final String providerName;
	private final String homeOdds;
	private final String drawOdds;
	private final String awayOdds;

	Odds(JSONObject json) throws JSONException {
		providerName = json.getString("providerName");
		homeOdds = json.getString("homeOdds");
		drawOdds = json.getString("drawOdds");
		awayOdds = json.getString("awayOdds");
	}

	/** Compared with the configured provider (oddsProviderNew), e.g. "UNIBET". */
	public String getProviderName() {
		return providerName;
	}

	public String getHomeOdds() {
		return homeOdds;
	}

	public String getDrawOdds() {
		return drawOdds;
	}

	public String getAwayOdds() {
		return awayOdds;
	}
}
