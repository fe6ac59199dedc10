package se.ixdazo.sportbladet.data;

import org.json.JSONObject;

import se.ixdazo.sportbladet.fotboll.data.AbstractTournamentRankingStat;

/**
 * A row of the disciplinary ranking: the common player fields and the cards received.
 */
public class TournamentRankingDisciplinaryStat extends AbstractTournamentRankingStat {

	private int yellowCards;
	private int redCards;

	TournamentRankingDisciplinaryStat(JSONObject jsonData) {
		super(jsonData);
		this.yellowCards = jsonData.optInt("yellowCards");
		this.redCards = jsonData.optInt("redCards");
	}

	public int getYellowCards() {
		return yellowCards;
	}

	public int getRedCards() {
		return redCards;
	}
}
