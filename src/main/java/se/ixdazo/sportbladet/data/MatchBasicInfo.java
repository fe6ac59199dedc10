package se.ixdazo.sportbladet.data;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import se.ixdazo.sportbladet.fotboll.data.Score;

/**
 * The part of a match that travels in fragment arguments: id, teams, kickoff and scores. The
 * running score is the teams' own score, as in the schedules; the scores after full time, extra
 * time and penalties are kept per period name, and a period the feed does not list is absent.
 */
public class MatchBasicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Score periods looked up; the feed may list others, which are not used. */
	static final String FULL_TIME = "FULL_TIME";
	static final String OVER_TIME = "OVER_TIME";
	/** The shoot-out result alone, e.g. 4-3. */
	static final String PENALTIES = "PENALTIES";

	private final int id;
	private final Team homeTeam;
	private final Team awayTeam;
	private final Date matchDate;
	private final HashMap<String, Score> scores = new HashMap<String, Score>();

	MatchBasicInfo(int id, Team homeTeam, Team awayTeam, Date matchDate, List<Score> scoreList) {
		this.id = id;
		this.homeTeam = homeTeam;
		this.awayTeam = awayTeam;
		this.matchDate = matchDate;
		for (Score score : scoreList) {
			if (score.getPeriod() != null) {
				scores.put(score.getPeriod(), score);
			}
		}
	}

	public int getId() {
		return id;
	}

	public Team getHomeTeam() {
		return homeTeam;
	}

	public Team getAwayTeam() {
		return awayTeam;
	}

	public Date getMatchDate() {
		return matchDate;
	}

	public int getCurrentHomeScore() {
		return homeTeam.getScore();
	}

	public int getCurrentAwayScore() {
		return awayTeam.getScore();
	}

	/** The score after extra time if there was any, else after full time, else the running one. */
	public int getFullTimeOrOverTimeHomeScore() {
		Score score = getScore(OVER_TIME, FULL_TIME);
		return score == null ? getCurrentHomeScore() : score.getHomeTeamScore();
	}

	public int getFullTimeOrOverTimeAwayScore() {
		Score score = getScore(OVER_TIME, FULL_TIME);
		return score == null ? getCurrentAwayScore() : score.getAwayTeamScore();
	}

	/**
	 * The score of the first of the given periods that the feed listed, or null when none was.
	 */
	Score getScore(String... periods) {
		for (String period : periods) {
			Score score = scores.get(period);
			if (score != null) {
				return score;
			}
		}
		return null;
	}
}
