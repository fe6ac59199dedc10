/*
 * Parses player JSON with PlayerInfo.createPlayerInfoFromJson. The first test reads player 7's
 * feed file straight from disk and filters it by the configured statistics keys, with no server
 * involved. The second test uses an object holding only an id. Together they check the name, shirt
 * number, position and which statistics entries survive.
 */
package se.ixdazo.sportbladet.fotboll.data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.util.PropertiesHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayerInfoTest {

	@Test
	public void playerFileParsesWithJerseyFallbackAndConfiguredStatistics() throws Exception {
		String json = new String(Files.readAllBytes(new File("src/test/resources/feeds/player/7").toPath()), StandardCharsets.UTF_8);
		// Only the keys of the configured statistics map are kept in each statistics entry.
		PlayerInfo player = PlayerInfo.createPlayerInfoFromJson(new JSONObject(json),
				PropertiesHelper.getPlayerStatisticsMap().keySet());

		assertEquals("Anna Berg", player.getFullName());
		assertEquals(9, player.getShirtNumber());
		assertEquals(PlayerInfo.PlayerPosition.FORWARD, player.getPlayerPosition());
		// Player 7 has two statistics entries: the first keeps five values, the second only the
		// match count.
		assertEquals(2, player.getStatistics().size());
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("matchesPlayed", "20");
		expected.put("goals", "11");
		expected.put("assists", "4");
		expected.put("minutesPlayed", "1650");
		expected.put("yellowCards", "2");
		// Negative counts and keys outside the settings are left out.
		assertEquals(expected, player.getStatistics().get(0).getStatisticsMap());
		assertEquals(Arrays.asList("matchesPlayed"),
				Arrays.asList(player.getStatistics().get(1).getStatisticsMap().keySet().toArray()));
	}

	@Test
	public void playerWithoutShirtNumberOrJerseyHasNone() throws Exception {
		// The single-argument overload takes no statistics keys.
		PlayerInfo player = PlayerInfo.createPlayerInfoFromJson(new JSONObject("{\"id\":8}"));

		// With neither field present, the shirt number comes out as 0.
		assertEquals(0, player.getShirtNumber());
	}
}
