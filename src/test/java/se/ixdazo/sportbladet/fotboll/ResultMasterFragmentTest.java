/*
 * Shows ResultMasterFragment in ResultsTestActivity against the local feed server and inspects the
 * pager it builds. Before each test, a server is started and an activity is taken through setup;
 * afterwards the activity is torn down before the server stops. Each test picks a tournament from
 * readTournaments. Entry 0 has feeds and gives a five-page pager, while entry 1 has none and shows
 * the no-data text instead. The helpers reach the pages through the FragmentStatePagerAdapter's
 * getItem and build list rows with each adapter's getView.
 */
package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.ixdazo.sportbladet.fotboll.ResultsTestActivity.waitFor;

import java.io.File;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TournamentTable;

@RunWith(RobolectricTestRunner.class)
public class ResultMasterFragmentTest {

	private BackendServer server;
	private ActivityController<ResultsTestActivity> controller;

	@Before
	public void start() {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		controller = Robolectric.buildActivity(ResultsTestActivity.class).setup();
	}

	@After
	public void stop() {
		// The activity is taken through the lifecycle steps in order, and before the server is
		// stopped.
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test(timeout = 60000)
	public void tablesAndRankingsAreOrderedAndATappedPlayerIsShown() {
		ResultsTestActivity activity = controller.get();
		ResultMasterFragment master = new ResultMasterFragment();
		master.setTournament(activity.readTournaments().get(0));
		activity.show(master);
		final ViewPager pager = (ViewPager) master.getView().findViewById(R.id.resultsPager);
		// Waiting for the last page's view as well as the count means every page's list exists
		// before the assertions read them.
		waitFor(() -> pager.getVisibility() == View.VISIBLE && pager.getAdapter() != null
				&& pager.getAdapter().getCount() == 5 && page(pager, 4).getView() != null);

		// The total table, with the most games played, comes before the home table.
		ListView table = list(pager, 0, R.id.resultTableList);
		// Row 0 is the total table's header, whose name is empty. Rows 1 to 4 are its teams,
		// starting with AIK, and row 5 starts the home table.
		assertEquals("", ((TournamentTable) table.getAdapter().getItem(0)).getName());
		assertEquals("AIK", ((Team) table.getAdapter().getItem(1)).getName());
		assertEquals("Hemma", ((TournamentTable) table.getAdapter().getItem(5)).getName());

		// Players with as many goals share a place; a tapped player is shown.
		ListView goals = list(pager, 2, R.id.rankingList);
		// Row 2 is the third scorer but is shown at place 2, so it shares that place with row 1.
		assertEquals("Nils Ek", text(row(goals, 2), R.id.rankPlayerName));
		assertEquals("2", text(row(goals, 2), R.id.rankPosition));
		// A tap on row 0 reaches displayPlayerInfo, which records id, name and team: 7, Anna Berg,
		// AIK.
		goals.performItemClick(null, 0, 0);
		assertEquals("7 Anna Berg AIK", activity.handedOver.get(0));
	}

	@Test(timeout = 60000)
	public void tournamentWithoutFeedsShowsNoData() {
		ResultsTestActivity activity = controller.get();
		ResultMasterFragment master = new ResultMasterFragment();
		master.setTournament(activity.readTournaments().get(1));
		activity.show(master);
		final View noData = master.getView().findViewById(R.id.noTournamentDataTextView);
		// waitFor runs the main looper between checks, so the fragment's load can finish and
		// switch the views.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertTrue(master.getView().findViewById(R.id.resultsPager).getVisibility() != View.VISIBLE);
	}

	private static Fragment page(ViewPager pager, int index) {
		// The helpers read getView from the result, so they rely on getItem returning the fragment
		// that the pager shows.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static ListView list(ViewPager pager, int index, int id) {
		return (ListView) page(pager, index).getView().findViewById(id);
	}

	private static View row(ListView list, int position) {
		// Passing no convertView builds a fresh row from the adapter's data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
