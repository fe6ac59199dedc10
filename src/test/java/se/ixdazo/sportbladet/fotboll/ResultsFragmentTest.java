/*
 * Tests ResultsFragment's expandable list of followed and other tournaments, and a reload made
 * before the fragment has a host. showResults stores the followed tournament ids in the sport
 * properties and makes the activity load the tournament list. It then shows a new ResultsFragment
 * and waits until the adapter has three groups. Tests build group and child views straight from
 * the adapter. They pass earlier views back as convertView to check that a recycled row gets its
 * flag visibility and text colour set again. The server and activity are started and torn down
 * around each test.
 */
package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static se.ixdazo.sportbladet.fotboll.ResultsTestActivity.waitFor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.util.PropertiesHelper;

@RunWith(RobolectricTestRunner.class)
public class ResultsFragmentTest {

	private BackendServer server;
	private ActivityController<ResultsTestActivity> controller;

	@Before
	public void start() {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		controller = Robolectric.buildActivity(ResultsTestActivity.class).setup();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	@Test(timeout = 60000)
	public void aRecycledFollowedHeaderShowsTheCountryFlag() {
		// Following tournament 2 makes group 0 the followed group.
		ExpandableListAdapter list = showResults(2);

		// The followed group's header has no flag; a country header made from it shows its flag again.
		View header = list.getGroupView(0, true, null, null);
		assertEquals(View.GONE, header.findViewById(R.id.teamFlagImageView).getVisibility());
		// Handing the followed header back as convertView makes the adapter reuse it for the
		// country group.
		header = list.getGroupView(2, false, header, null);
		assertEquals(View.VISIBLE, header.findViewById(R.id.teamFlagImageView).getVisibility());
	}

	@Test(timeout = 60000)
	public void withNothingFollowedTheAddEntryOpensTheTournamentChooser() {
		ExpandableListAdapter list = showResults();

		// With nothing followed, the only child of group 0 is the add entry.
		View add = list.getChildView(0, 0, true, null, null);
		TextView title = (TextView) add.findViewById(R.id.title);
		assertEquals(controller.get().getString(R.string.followed_tournaments_add_button), title.getText().toString());
		assertEquals(controller.get().getResources().getColor(R.color.match_inactive_team_color), title.getCurrentTextColor());
		assertEquals(View.GONE, add.findViewById(R.id.teamFlagImageView).getVisibility());
		// The click reaches onResultSelected, which records the FollowedTournament it was given.
		add.performClick();
		// The main activity opens the tournament chooser for the entry with id 0.
		assertEquals(0, ((FollowedTournament) controller.get().handedOver.get(0)).getId());
		// Recycled for a real tournament, the row loses the grey.
		int plain = ((TextView) list.getChildView(1, 0, false, null, null).findViewById(R.id.title)).getCurrentTextColor();
		// add is reused here, and title is still its TextView, so the colour read below is the one
		// set by the recycling.
		list.getChildView(1, 0, false, add, null);
		assertEquals(plain, title.getCurrentTextColor());
	}

	@Test(timeout = 60000)
	public void aReloadBeforeTheFragmentIsAddedWaitsForIt() throws Exception {
		// An exception on a background thread would not fail the test by itself, so the default
		// handler collects such exceptions instead.
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// A pager hints its page before adding it.
			ResultsFragment results = new ResultsFragment();
			// This fragment is never added to an activity, so the reload runs with no host or
			// view.
			results.reload();
			results.setUserVisibleHint(false);
			// A second gives any background work started by reload the time to run and to throw.
			Thread.sleep(1000);
		} finally {
			// The previous handler is restored even on failure, so other tests keep their handling
			// of uncaught exceptions.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), crashes);
	}

	private ExpandableListAdapter showResults(Integer... followedIds) {
		ResultsTestActivity activity = controller.get();
		new FollowedTournamentsProperties(activity, PropertiesHelper.getSportProperties())
				.setTournamentIds(followedIds.length == 0 ? Collections.<Integer> emptyList() : Arrays.asList(followedIds));
		// The result is ignored; the call only makes sure the tournament list is loaded before the
		// fragment is shown.
		activity.readTournaments();
		ResultsFragment results = new ResultsFragment();
		// The arguments are empty but set, so getArguments returns a Bundle rather than null.
		results.setArguments(new Bundle());
		activity.show(results);
		final ExpandableListView listView = (ExpandableListView) results.getView().findViewById(R.id.listView);
		// Three groups means the whole list has been built, including the followed group and the
		// groups after it.
		waitFor(() -> listView.getExpandableListAdapter() != null && listView.getExpandableListAdapter().getGroupCount() == 3);
		return listView.getExpandableListAdapter();
	}
}
