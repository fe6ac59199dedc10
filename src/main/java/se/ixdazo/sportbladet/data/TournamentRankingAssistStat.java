package se.ixdazo.sportbladet.data;

import org.json.JSONObject;

import se.ixdazo.sportbladet.fotboll.data.AbstractTournamentRankingStat;

/**
 * A row of the assist ranking: the common player fields and the assists made.
 */
public class TournamentRankingAssistStat extends AbstractTournamentRankingStat {

	private int assists;

	TournamentRankingAssistStat(JSONObject jsonData) {
		super(jsonData);
		this.assists = jsonData.optInt("assists");
	}

	public int getAssists() {
		return assists;
	}
}
