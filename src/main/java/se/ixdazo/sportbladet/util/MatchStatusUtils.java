package se.ixdazo.sportbladet.util;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;

/**
 * How a match's status shows: the colour of its time and score, how far its progress bar goes and
 * the badge behind a schedule row's result. A null detail, as a match made from a schedule row
 * has, is in no period and fills no bar.
 */
public class MatchStatusUtils {

	private MatchStatusUtils() {
	}

	/** Colour resource of the time, minute and score texts. */
	public static int getTimeColorId(Match match) {
		if (match.isCancelled() || match.isPostPoned()) {
			return R.color.match_time_cancelled;
		} else if (match.isNotStarted()) {
			return R.color.match_time_not_started;
		} else if (match.isEnded()) {
			return R.color.match_time_ended;
		} else if (match.isPaused()) {
			return R.color.match_time_paused;
		}
		return R.color.match_time_live;
	}

	/** A period in which the clock runs, so the match minute is shown. */
	public static boolean isInPeriod(MatchStatusDetail detail) {
		return detail != null && detail.isActivePeriod();
	}

	/** The match is over or will not be played: the bar is full. */
	public static boolean isFullProgressStatus(MatchStatusDetail detail) {
		return detail == MatchStatusDetail.ENDED || detail == MatchStatusDetail.POSTPONED
				|| detail == MatchStatusDetail.CANCELLED;
	}

	/**
	 * Extra time and penalties: past the 90 minutes but not over, so the bar stops just short of
	 * full.
	 */
	public static boolean isAlmostFullProgressStatus(MatchStatusDetail detail) {
		return detail == MatchStatusDetail.FIRST_EXTRA_TIME || detail == MatchStatusDetail.EXTRA_TIME_HALFTIME
				|| detail == MatchStatusDetail.SECOND_EXTRA_TIME || detail == MatchStatusDetail.PENALTIES;
	}

	/** Drawable behind the result or kickoff time of a schedule row. */
	public static int getCenteredBackgroundId(MatchStatus status) {
		switch (status) {
		case STARTED:
			return R.drawable.match_status_badge_live;
		case ENDED:
			return R.drawable.match_status_badge_ended;
		case POSTPONED:
		case CANCELLED:
			return R.drawable.match_status_badge_cancelled;
		default:
			return R.drawable.match_status_badge_not_started;
		}
	}
}
