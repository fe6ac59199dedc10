/*
 * Supplies the goal scorer page of the shared ranking base, with the statistics' goal scorer list
 * as rows and goals as its single figure column.
 */
package se.ixdazo.sportbladet.result;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TournamentRankingGoalScorerStat;
import se.ixdazo.sportbladet.data.TournamentRankingStat;

/**
 * The goal scorer ranking: each player's goals.
 */
public class ResultRankingGoalFragment extends ResultRankingFragment<TournamentRankingGoalScorerStat> {

	@Override
	protected List<TournamentRankingGoalScorerStat> getRows(TournamentRankingStat statistics) {
		return statistics.getGoalScorerList();
	}

	@Override
	protected int[] getValueTitleIds() {
		return new int[] { R.string.ranking_goals };
	}

	@Override
	protected int[] getValues(TournamentRankingGoalScorerStat row) {
		// Equal goals on consecutive rows share a place, so 5, 5 and 4 goals give places 1, 1 and
		// 3.
		return new int[] { row.getGoals() };
	}
}
