/*
 * Supplies the assist page of the shared ranking base, which lists the rows of the statistics'
 * assist list with one figure column titled by the assists string.
 */
package se.ixdazo.sportbladet.result;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TournamentRankingAssistStat;
import se.ixdazo.sportbladet.data.TournamentRankingStat;

/**
 * The assist ranking: each player's assists.
 */
public class ResultRankingAssistFragment extends ResultRankingFragment<TournamentRankingAssistStat> {

	@Override
	protected List<TournamentRankingAssistStat> getRows(TournamentRankingStat statistics) {
		return statistics.getAssistStatList();
	}

	@Override
	protected int[] getValueTitleIds() {
		return new int[] { R.string.ranking_assists };
	}

	@Override
	protected int[] getValues(TournamentRankingAssistStat row) {
		// One figure, so the base keeps the second value column hidden.
		return new int[] { row.getAssists() };
	}
}
