package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.assertEquals;
import static se.ixdazo.sportbladet.fotboll.ResultsTestActivity.waitFor;

import java.io.File;

import android.os.Bundle;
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

@RunWith(RobolectricTestRunner.class)
public class PlayerInfoDialogFragmentTest {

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
	public void showsBiographyAndStatisticsOfThePlayer() {
		PlayerInfoDialogFragment info = new PlayerInfoDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(PlayerInfoDialogFragment.PLAYER_ID, 7);
		arguments.putInt(PlayerInfoDialogFragment.PLAYER_SHIRT_NUMBER, 9);
		arguments.putString(PlayerInfoDialogFragment.PLAYER_FULLNAME, "Anna Berg");
		arguments.putString(PlayerInfoDialogFragment.TEAM_NAME, "AIK");
		arguments.putString(PlayerInfoDialogFragment.TEAM_EXTERNAL_ID, "101-aik");
		info.setArguments(arguments);
		controller.get().show(info);

		final ViewPager pager = (ViewPager) info.getView().findViewById(R.id.playerInfoPager);
		waitFor(() -> page(pager, 1).getView() != null && list(pager).getAdapter().getCount() > 0);
		assertEquals(View.GONE, info.getView().findViewById(R.id.playerDetailsSpinner).getVisibility());

		View biography = page(pager, 0).getView();
		assertEquals("9", text(biography, R.id.shirtNumber));
		assertEquals("178 cm", text(biography, R.id.height));
		assertEquals("70 kg", text(biography, R.id.weight));
		assertEquals("Forward", text(biography, R.id.position));
		assertEquals("Sverige", text(biography, R.id.country));
		assertEquals("AIK", text(biography, R.id.team));

		// A section per tournament: its name, then the figures the settings name, in their order.
		ListView statistics = list(pager);
		assertEquals(8, statistics.getAdapter().getCount());
		assertEquals("Allsvenskan", statistics.getAdapter().getItem(0));
		View goals = statistics.getAdapter().getView(2, null, statistics);
		assertEquals("Mål", text(goals, R.id.statisticsName));
		assertEquals("11", text(goals, R.id.statisticsValue));
		assertEquals("Svenska cupen", statistics.getAdapter().getItem(6));
	}

	private static Fragment page(ViewPager pager, int index) {
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
	}

	private static ListView list(ViewPager pager) {
		return (ListView) page(pager, 1).getView().findViewById(R.id.statisticsListView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
