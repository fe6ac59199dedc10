/*
 * Reads values from the settings PropertiesHelper holds after start-up. It checks that the URL
 * builders fill their templates with the given ids and names, and that lists, maps and coverItLive
 * lines are parsed into the expected shapes and orders.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's start-up has run PropertiesHelper.sync on the bundled settings. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesHelperTest {

	@Test
	public void bundledSettingsGiveLocalUrls() {
		assertEquals("http://localhost:8089/tournaments.json", PropertiesHelper.getTournamentsUrl());
		assertEquals("http://localhost:8089/section/blogs.json", PropertiesHelper.getBlogsUrl());
		// The article id is placed in the path.
		assertEquals("http://localhost:8089/article/42.json", PropertiesHelper.getArticleUrl(42));
		assertEquals("http://localhost:8089/tournament/3/team/7/schedule.json",
				PropertiesHelper.getTournamentTeamScheduleUrl(3, 7));
		// Only the part of the external id before the dash, 123, is used in the logo path.
		assertEquals("http://localhost:8089/img/logo/123.png",
				PropertiesHelper.getTeamLogoMediumUrlForExternalId("123-45"));
		// The space in the country name becomes an underscore in the file name.
		assertEquals("http://localhost:8089/img/flag/South_Korea.png",
				PropertiesHelper.getCountryFlagUrl("South Korea"));
		assertEquals(PropertiesHelper.getTournamentsUrl(), PropertiesHelper.getSportProperties().getTournamentsUrl());
		// An empty lock list locks nothing.
		assertArrayEquals(new String[] { "" }, PropertiesHelper.getLockedVersions());
		assertTrue(PropertiesHelper.isSillySeasonActive());
		assertEquals("UNIBET", PropertiesHelper.getOddsProviderName());
	}

	@Test
	public void listsAndMapsAreParsed() {
		// The sort order setting is parsed into Integers.
		assertEquals(Arrays.asList(1, 2), PropertiesHelper.getPushConfigTournamentSortOrder());
		Map<String, String> stats = PropertiesHelper.getMatchStatisticsMap();
		// Key order is compared, so the map must keep the order of the settings.
		assertEquals(Arrays.asList("shotsOnGoal", "shotsOffGoal", "corners", "fouls", "offsides"),
				Arrays.asList(stats.keySet().toArray()));
		assertEquals("Skott på mål", stats.get("shotsOnGoal"));

		// Entries are split at spaces: "12_x:100,200" gives 12 with 100 and 200, "13" gives 13
		// with an empty list, and "x_y:1" gives no entry.
		Map<Integer, List<Integer>> coverItLive = PropertiesHelper.splitCoverItLiveLine("12_x:100,200 13 x_y:1");
		Map<Integer, List<Integer>> expected = new LinkedHashMap<Integer, List<Integer>>();
		expected.put(12, Arrays.asList(100, 200));
		expected.put(13, Collections.<Integer> emptyList());
		assertEquals(expected, coverItLive);
	}
}
