/*
 * Holds one downloaded result set for callers of the ResultDownloadData interface: tournament
 * list, tournament tables, schedule and ranking statistics. Every constructor chains to the
 * four-argument one, and any part a constructor does not take is left null, so each getter can
 * return null.
 */
package se.ixdazo.sportbladet.fotboll.data;

import java.util.List;

import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Schedule;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.data.TournamentTable;

public class ResultData implements ResultDownloadData {

    private List<Tournament> tournamentList;
    private List<TournamentTable> tableData;
    private Schedule schedule;
    private TournamentRankingStat statistics;

    /**
     * Resolves to the three-argument constructor, leaving the tournament list, the tables and the
     * statistics null.
     */
    public ResultData(Schedule schedule) {
        this(null, schedule, null);
    }
    
    /**
     * Leaves the tables and the statistics null.
     */
    public ResultData(Schedule schedule, List<Tournament> tournamentList) {
        this(tournamentList, null, schedule, null);
    }

    public ResultData(List<TournamentTable> tableData, Schedule schedule,
            TournamentRankingStat statistics) {
        this(null, tableData, schedule, statistics);
    }

    /**
     * Stores the given references as they are, without copying the lists.
     */
    public ResultData(List<Tournament> tournamentList, List<TournamentTable> tableData,
            Schedule schedule, TournamentRankingStat statistics) {
        this.tournamentList = tournamentList;
        this.tableData = tableData;
        this.schedule = schedule;
        this.statistics = statistics;

    }

    @Override
    public List<Tournament> getTournamentList() {
        return tournamentList;
    }
    
    @Override
    public List<TournamentTable> getTableData() {
        return tableData;
    }

    @Override
    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public TournamentRankingStat getStatistics() {
        return statistics;
    }

}
