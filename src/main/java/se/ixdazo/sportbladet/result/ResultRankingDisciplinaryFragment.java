/*
 * Supplies the disciplinary page of the shared ranking base, with the statistics' disciplinary
 * list as rows and two figure columns, yellow cards then red cards.
 */
package se.ixdazo.sportbladet.result;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TournamentRankingDisciplinaryStat;
import se.ixdazo.sportbladet.data.TournamentRankingStat;

/**
 * The disciplinary ranking: each player's yellow and red cards.
 */
public class ResultRankingDisciplinaryFragment extends ResultRankingFragment<TournamentRankingDisciplinaryStat> {

	@Override
	protected List<TournamentRankingDisciplinaryStat> getRows(TournamentRankingStat statistics) {
		return statistics.getDisciplinaryList();
	}

	@Override
	protected int[] getValueTitleIds() {
		return new int[] { R.string.ranking_yellow_cards, R.string.ranking_red_cards };
	}

	@Override
	protected int[] getValues(TournamentRankingDisciplinaryStat row) {
		// A row shares the place above only when both counts match, so rows {2,1}, {2,1}, {2,0}
		// get places 1, 1 and 3.
		return new int[] { row.getYellowCards(), row.getRedCards() };
	}
}
