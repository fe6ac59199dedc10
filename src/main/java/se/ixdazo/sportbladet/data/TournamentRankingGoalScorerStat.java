package se.ixdazo.sportbladet.data;

import org.json.JSONObject;

import se.ixdazo.sportbladet.fotboll.data.AbstractTournamentRankingStat;

/**
 * A row of the goal scorer ranking: the common player fields and the goals scored.
 */
public class TournamentRankingGoalScorerStat extends AbstractTournamentRankingStat {

	private int goals;

	TournamentRankingGoalScorerStat(JSONObject jsonData) {
		super(jsonData);
		this.goals = jsonData.optInt("goals");
	}

	public int getGoals() {
		return goals;
	}
}
