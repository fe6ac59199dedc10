package se.ixdazo.sportbladet.data;

import java.util.List;

/**
 * What a result screen shows: its tournaments, tables, schedule and rankings. Any part may be
 * null when it was not loaded.
 */
public interface ResultDownloadData {

	List<Tournament> getTournamentList();

	List<TournamentTable> getTableData();

	Schedule getSchedule();

	TournamentRankingStat getStatistics();
}
