/*
 * Hosts the results fragments in tests and records, in call order, whatever they pass to their
 * listener methods in handedOver. onCreate sets the theme and uses a FrameLayout with a generated
 * id as the content view. show adds a fragment there and runs the transaction at once, so the
 * fragment has a view when show returns. readTournaments and the static waitFor are the polling
 * helpers the results tests share.
 */
package se.ixdazo.sportbladet.fotboll;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import se.ixdazo.sportbladet.SportBaseActivity;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.result.ResultScheduleFragment;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SportProperties;

/**
 * Hosts the results screens in tests, in place of the main activity, and records what they hand
 * to their host.
 */
public class ResultsTestActivity extends SportBaseActivity implements ResultsFragment.OnResultSelectedListener,
		ResultScheduleFragment.OnMatchSelectedFromScheduleListener {

	/**
	 * The entries have mixed types: a String for a player, a FollowedTournament or a
	 * MatchBasicInfo.
	 */
	public final List<Object> handedOver = new ArrayList<Object>();
	private int containerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and before any view is inflated, or the
		// views would not get it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// A generated id can't clash with ids from the app's layouts.
		containerId = View.generateViewId();
		container.setId(containerId);
		setContentView(container);
	}

	public <T extends Fragment> T show(T fragment) {
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
		// Without this the commit would only run on a later looper pass, and getView would still
		// be null for the caller.
		getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** Reads the sport's tournament list, as the main activity does at start. */
	public List<Tournament> readTournaments() {
		// The list is only available once it has loaded, so this polls first and then reads it
		// again for the return value.
		waitFor(() -> getTournamentListForSport(PropertiesHelper.getTournamentsUrl()) != null);
		return getTournamentListForSport(PropertiesHelper.getTournamentsUrl());
	}

	/** Runs the main looper, frames included, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// The 20-second deadline is below the 60-second test timeouts, so a stuck wait fails with
		// "timed out" instead of a bare timeout.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// idleFor advances the main looper's clock by 20 ms and runs what falls due, frames
			// included; the sleep gives background loads real time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// BooleanSupplier can't throw checked exceptions, so an interrupt becomes an
				// assertion failure.
				throw new AssertionError(e);
			}
		}
	}

	@Override
	public SportProperties getSportProperties() {
		return PropertiesHelper.getSportProperties();
	}

	@Override
	public void displayPlayerInfo(int playerId, int shirtNumber, String playerFullName, String teamName,
			String teamExternalId) {
		// For example, player 7, Anna Berg of AIK gives "7 Anna Berg AIK"; the shirt number and
		// external id are not recorded.
		handedOver.add(playerId + " " + playerFullName + " " + teamName);
	}

	@Override
	public void onResultSelected(FollowedTournament data) {
		handedOver.add(data);
	}

	@Override
	public void onMatchSelectedFromSchedule(Tournament tournament, MatchBasicInfo match, boolean invokedFromShortcut) {
		handedOver.add(match);
	}
}
