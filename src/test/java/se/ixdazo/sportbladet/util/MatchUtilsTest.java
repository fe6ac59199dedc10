/*
 * Builds started matches whose periodStart lies a set time in the past and checks the minute text
 * MatchUtils derives from the period and the time since its start, including added time and a
 * break with no clock.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.data.Match;

@RunWith(RobolectricTestRunner.class)
public class MatchUtilsTest {

	@Test
	public void minuteRunsFromThePeriodStartIntoAddedTime() throws Exception {
		// 630 seconds is 10.5 minutes into the second half, which starts at minute 46, so 46 + 10
		// gives 56'.
		Match secondHalf = running("SECOND_HALF", TimeUnit.SECONDS.toMillis(630));
		assertEquals("56'", MatchUtils.getMatchMinute(secondHalf));
		Match firstHalf = running("FIRST_HALF", TimeUnit.MINUTES.toMillis(47));
		// 47 minutes into the first half is minute 48, past 45, so it reads as 45 plus 3 minutes
		// of added time.
		assertEquals("45+3'", MatchUtils.getMatchMinute(firstHalf));
		assertEquals(48, MatchUtils.getMatchMinuteValue(firstHalf));
		// At zero elapsed time, the second extra-time period starts at minute 106.
		assertEquals("106'", MatchUtils.getMatchMinute(running("SECOND_EXTRA_TIME", 0)));
		// Half time runs no clock.
		assertEquals("", MatchUtils.getMatchMinute(running("HALFTIME", 0)));
	}

	/**
	 * org.json accepts the single-quoted JSON. The match is dated an hour before now, and the
	 * current period began millisAgo before now.
	 */
	private static Match running(String period, long millisAgo) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject json = new JSONObject("{'id':1,'status':'STARTED','homeTeam':{'id':1,'name':'A'},"
				+ "'awayTeam':{'id':2,'name':'B'}}").put("statusDetail", period)
				.put("matchDate", now - TimeUnit.HOURS.toMillis(1)).put("periodStart", now - millisAgo);
		return Match.createMatchFromJson(json, PropertiesHelper.getSportProperties(), PropertiesHelper
				.getMatchStatisticsMap().keySet());
	}
}
