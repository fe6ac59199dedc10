package se.ixdazo.sportbladet.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.event.TopicTeamChangedEvent;
import se.ixdazo.sportbladet.util.SillyNotificationsListAdapter;
import se.ixdazo.sportbladet.util.TopicsHandler;

/**
 * One team's push topics with a toggle each. The team screen opens it with a
 * {@link ShowTeamTopicConfigurationEvent} and feeds it the topics through {@link TopicsHandler};
 * the toggles write into the team screen's copies, and on leaving, a {@link TopicTeamChangedEvent}
 * tells the team screen to register them if they changed.
 */
public class TeamTopicNotificationConfigurationFragment extends SportBaseFragment {

	private ListView listView;
	private View progress;
	private TextView errorMessage;
	private SillyNotificationsListAdapter listAdapter;
	private boolean topicsShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_team_topics, container, false);
		listView = (ListView) view.findViewById(R.id.list_view);
		listAdapter = new SillyNotificationsListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		progress = view.findViewById(R.id.centerProgressSpinner);
		errorMessage = (TextView) view.findViewById(R.id.errorMessage);
		return view;
	}

	/** Sticky: the topics may have come before this screen was shown. */
	@Override
	public void onResume() {
		super.onResume();
		getEventBus().registerSticky(this);
	}

	@Override
	public void onPause() {
		getEventBus().unregister(this);
		if (topicsShown) {
			getEventBus().post(new TopicTeamChangedEvent());
		}
		super.onPause();
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	public void onEventMainThread(TopicsHandler.TeamTopicsEvent event) {
		// Taken, so that the next team's screen does not show these.
		getEventBus().removeStickyEvent(event);
		progress.setVisibility(View.GONE);
		listAdapter.setData(event.getTopics());
		topicsShown = true;
		if (event.getTopics().isEmpty()) {
			showError(R.string.team_topics_none);
		}
	}

	public void onEventMainThread(TopicsHandler.TopicsReadFailedEvent event) {
		getEventBus().removeStickyEvent(event);
		progress.setVisibility(View.GONE);
		showError(R.string.notification_load_failed);
	}

	private void showError(int textId) {
		listView.setVisibility(View.GONE);
		errorMessage.setText(textId);
		errorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks the host to show this screen for the team.
	 */
	public static class ShowTeamTopicConfigurationEvent {

		private final Team team;

		public ShowTeamTopicConfigurationEvent(Team team) {
			this.team = team;
		}

		public Team getTeam() {
			return team;
		}
	}
}
