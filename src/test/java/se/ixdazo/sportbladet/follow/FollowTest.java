package se.ixdazo.sportbladet.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.ixdazo.sportbladet.fotboll.ResultsTestActivity.waitFor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.fotboll.ResultsTestActivity;
import se.ixdazo.sportbladet.team.TeamsFragment;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	/** Records the follow events posted. */
	public static class Recorder {
		final List<Object> events = new ArrayList<Object>();

		public void onEvent(FollowedTeamsProperties.TeamAddedEvent event) {
			events.add(event);
		}

		public void onEvent(FollowedTeamsProperties.TeamRemovedEvent event) {
			events.add(event);
		}

		public void onEvent(FollowedTournamentsProperties.TournamentAddedEvent event) {
			events.add(event);
		}

		public void onEvent(FollowedTournamentsProperties.TournamentsSetEvent event) {
			events.add(event);
		}

		public void onEvent(FollowedTournamentChooserFragment.TournamentSelectedEvent event) {
			events.add(event);
		}
	}

	private final Recorder recorder = new Recorder();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void register() {
		EventBus.getDefault().register(recorder);
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(recorder);
	}

	@Test
	public void followingAndUnfollowingATeamIsStoredAndPosted() {
		teams().addOrRemoveTeamId("10");
		assertEquals(Arrays.asList("10"), teams().getTeamIds());
		assertTrue(recorder.events.get(0) instanceof FollowedTeamsProperties.TeamAddedEvent);

		teams().addOrRemoveTeamId("10");
		assertEquals(Collections.emptyList(), teams().getTeamIds());
		assertEquals("10", ((FollowedTeamsProperties.TeamRemovedEvent) recorder.events.get(1)).getId());
	}

	@Test
	public void followedTournamentsStartFromTheSettingsAndAreStoredAndPosted() {
		assertEquals(Arrays.asList(1), tournaments().getTournamentIds());

		tournaments().addTournamentId(2);
		assertEquals(Arrays.asList(1, 2), tournaments().getTournamentIds());
		assertTrue(recorder.events.get(0) instanceof FollowedTournamentsProperties.TournamentAddedEvent);

		tournaments().setTournamentIds(Arrays.asList(2));
		assertEquals(Arrays.asList(2), tournaments().getTournamentIds());
		assertTrue(recorder.events.get(1) instanceof FollowedTournamentsProperties.TournamentsSetEvent);
	}

	@Test(timeout = 60000)
	public void aPickedTournamentIsFollowedAndItsTeamsOffered() {
		withActivity(activity -> {
			FollowedTournamentChooserFragment chooser = new FollowedTournamentChooserFragment();
			chooser.setTournamentIdList(tournaments().getTournamentIds());
			activity.show(chooser);
			ListView list = list(chooser);
			waitFor(() -> list.getAdapter().getCount() == 4);
			// Allsvenskan is followed already, so England's league and Sweden's cup are offered.
			assertEquals("England", text(list, 0, R.id.followSectionTitle));
			assertEquals("Svenska cupen", text(list, 3, R.id.followTitle));

			list.performItemClick(null, 1, 0);
			assertEquals(Arrays.asList(1, 2), tournaments().getTournamentIds());
			FollowedTournament picked = ((FollowedTournamentChooserFragment.TournamentSelectedEvent) recorder.events.get(1))
					.getTournament();
			assertEquals(2, list.getAdapter().getCount());

			FollowedTournamentTeamChooserFragment teams = activity.show(FollowedTournamentTeamChooserFragment.newInstance(picked));
			ListView teamList = list(teams);
			assertEquals("Arsenal", text(teamList, 1, R.id.followTitle));
			assertEquals("Följ", text(teamList, 1, R.id.followAction));
			teamList.performItemClick(null, 1, 0);
			assertEquals(Arrays.asList("20"), teams().getTeamIds());
			assertEquals("Följer", text(teamList, 1, R.id.followAction));
		});
	}

	@Test(timeout = 60000)
	public void theTeamsListHandsOverFollowedTeamsTheAddEntryAndFollowedTournaments() {
		teams().addOrRemoveTeamId("11");
		withActivity(activity -> {
			ListView list = list(activity.show(new TeamsFragment()));
			waitFor(() -> list.getAdapter().getCount() == 5);
			assertEquals(activity.getString(R.string.followed_tournaments_followed), text(list, 3, R.id.followSectionTitle));
			for (int position : new int[] { 1, 2, 4 }) {
				list.performItemClick(null, position, 0);
			}
			assertEquals(11, ((FollowedTeam) activity.handedOver.get(0)).getTeam().getId());
			assertEquals(activity.getString(R.string.followed_teams_add_button), ((TitleAndImageUrlItem) activity.handedOver.get(1)).getTitleString());
			assertEquals(1, ((FollowedTournament) activity.handedOver.get(2)).getId());
		});
	}

	private static void withActivity(Consumer<ResultsTestActivity> test) {
		BackendServer server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		ActivityController<ResultsTestActivity> controller = Robolectric.buildActivity(ResultsTestActivity.class).setup();
		try {
			controller.get().readTournaments();
			test.accept(controller.get());
		} finally {
			controller.pause().stop().destroy();
			server.stop();
		}
	}

	private FollowedTeamsProperties teams() {
		return new FollowedTeamsProperties(context, PropertiesHelper.getSportProperties());
	}

	private FollowedTournamentsProperties tournaments() {
		return new FollowedTournamentsProperties(context, PropertiesHelper.getSportProperties());
	}

	private static ListView list(FollowListFragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.followListView);
	}

	private static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
