/*
 * Builds lineup views with LineupFactory from match 501 of the local feed server, checking the
 * formation pitch, the drawn shirts and the bench or player list. loadMatchFeed fetches the JSON
 * before every test, so a test may change it without affecting the others; the second test removes
 * the away formation. lineupOf parses the JSON into a Match with the sport properties and the
 * match statistics keys, then asks a new LineupFactory for the view. The helpers treat each half
 * of the pitch as rows of shirts, indexed by row and then by place.
 */
package se.ixdazo.sportbladet.fotboll.footballfield;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.fotboll.AbFotbollApplication;
import se.ixdazo.sportbladet.fotboll.R;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.PropertiesHelper;

@RunWith(RobolectricTestRunner.class)
public class LineupFactoryTest {

	private BackendServer server;
	private JSONObject feed;

	@Before
	public void loadMatchFeed() throws Exception {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		// This is a blocking fetch from the server started on the previous line.
		feed = new JSONObject(JSONFetcher.getJSONString(PropertiesHelper.getMatchDetailsUrl() + "/501"));
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	private View lineupOf(JSONObject json) {
		Match match = Match.createMatchFromJson(json, PropertiesHelper.getSportProperties(),
				PropertiesHelper.getMatchStatisticsMap().keySet());
		AbFotbollApplication application = (AbFotbollApplication) RuntimeEnvironment.getApplication();
		// The application is passed as both of the first two arguments, and the third is null.
		return new LineupFactory(application, application, null).createLineupView(match);
	}

	@Test(timeout = 60000)
	public void formationPutsStartersOnThePitchFacingEachOther() {
		View lineup = lineupOf(feed);
		ViewGroup home = (ViewGroup) lineup.findViewById(R.id.homeLineupView);
		ViewGroup away = (ViewGroup) lineup.findViewById(R.id.awayLineupView);
		// The home side reads 1+4+4+2 from its keeper forward, and the away side 3+3+4+1 from its
		// forwards back; both add up to 11.
		assertRows(home, 1, 4, 4, 2);
		assertRows(away, 3, 3, 4, 1);
		assertEquals("Kristoffer Nordin", shirtName(home, 0, 0));
		// Names are HTML in the feed.
		assertEquals("Erik Löf", shirtName(home, 2, 0));
		// The away side runs from its forwards, right to left, back to its keeper.
		assertEquals("Arvid Ek", shirtName(away, 0, 0));
		// The single-shirt last row of the away half holds its keeper.
		assertEquals("Oscar Jansson", shirtName(away, 3, 0));

		View keeper = ((ViewGroup) home.getChildAt(0)).getChildAt(0);
		// 0xFFFFFFFF is opaque white.
		assertEquals(0xFFFFFFFF, ((TextView) keeper.findViewById(R.id.playerShirtNumber)).getCurrentTextColor());
		Bitmap shirt = ((BitmapDrawable) ((ImageView) keeper.findViewById(R.id.playerShirt)).getDrawable()).getBitmap();
		// The shirt takes the size of its masks, which are taller than wide.
		assertEquals(60, shirt.getWidth());
		assertEquals(66, shirt.getHeight());

		// Bench: each team's header with its substitutes, then room for the odds button.
		ViewGroup bench = (ViewGroup) lineup.findViewById(R.id.benchListView);
		// Six children: AIK's header and two substitutes, Hammarby's header and one substitute,
		// and then the room for the odds button.
		assertEquals(6, bench.getChildCount());
		assertEquals("AIK", text(bench.getChildAt(0), R.id.teamName));
		assertEquals("Bo Lilja", text(bench.getChildAt(2), R.id.playerName));
		assertEquals("Hammarby", text(bench.getChildAt(3), R.id.teamName));
		assertEquals("Kurt Alm", text(bench.getChildAt(4), R.id.playerName));
	}

	@Test(timeout = 60000)
	public void withoutFormationEveryPlayerIsListed() throws Exception {
		// Removing only the away formation is enough to hide the whole pitch.
		feed.getJSONObject("awayTeamInformation").remove("formation");
		View lineup = lineupOf(feed);
		assertEquals(View.GONE, lineup.findViewById(R.id.lineupView).getVisibility());
		ViewGroup list = (ViewGroup) lineup.findViewById(R.id.benchListView);
		// Per team: header, 11 starters, the substitutes' divider, the substitutes.
		assertEquals(1 + 11 + 1 + 2 + 1 + 11 + 1 + 1, list.getChildCount());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.substituteTitle).getVisibility());
		assertEquals("1", text(list.getChildAt(1), R.id.playerNumber));
		// Row 11 is the last home starter, whose divider is hidden before the substitutes'
		// divider.
		assertEquals(View.GONE, list.getChildAt(11).findViewById(R.id.playerDivider).getVisibility());
		assertEquals("Ture Hjort", text(list.getChildAt(13), R.id.playerName));
		assertEquals("Hammarby", text(list.getChildAt(15), R.id.teamName));
		assertEquals("Kurt Alm", text(list.getChildAt(28), R.id.playerName));
	}

	@Test(timeout = 60000)
	public void withoutMatchThePitchIsHidden() {
		AbFotbollApplication application = (AbFotbollApplication) RuntimeEnvironment.getApplication();
		// A null match is accepted and leaves the pitch hidden.
		View lineup = new LineupFactory(application, application, null).createLineupView(null);
		assertEquals(View.GONE, lineup.findViewById(R.id.lineupView).getVisibility());
	}

	private static void assertRows(ViewGroup half, int... sizes) {
		// The number of rows must match first, so that an extra or missing row fails before the
		// per-row counts are compared.
		assertEquals(sizes.length, half.getChildCount());
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i], ((ViewGroup) half.getChildAt(i)).getChildCount());
		}
	}

	private static String shirtName(ViewGroup half, int row, int place) {
		return text(((ViewGroup) half.getChildAt(row)).getChildAt(place), R.id.shirtName);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
