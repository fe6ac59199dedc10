package se.ixdazo.sportbladet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gcm.GCMRegistrar;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.event.LockedTopicClickEvent;
import se.ixdazo.sportbladet.event.LoggedInEvent;
import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.util.NotRegisteredException;
import se.ixdazo.sportbladet.util.NotificationRegistrar;
import se.ixdazo.sportbladet.util.NotificationsLoaderListener;
import se.ixdazo.sportbladet.util.Notifier;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.PushNotificationConfiguration;
import se.ixdazo.sportbladet.util.TopicsManager;

/**
 * The push settings: every topic the message server offers this device, with a toggle each, and
 * the notification sound. Locked topics need an account: while signed out they cannot be toggled,
 * and a tap on one asks the host to sign the user in ({@link LockedTopicClickEvent}); after a
 * {@link LoggedInEvent} the topics are read again. Changed subscriptions are registered when the
 * screen pauses.
 */
public class TopicConfigurationFragment extends SportBaseFragment {

	private static final Logger log = Logger.getLogger();

	private static final String ARG_SITE_ID = "siteId";
	private static final String ARG_GCM_SENDER_ID = "gcmSenderId";
	private static final int GCM_REGISTERED = 0;
	private static final int GCM_ERROR = 5;

	private String siteId;
	private String gcmSenderId;
	private ListView listView;
	private View descriptionView;
	private CompoundButton muteButton;
	private TopicListAdapter listAdapter;
	/** The subscriptions as the message server has them, to tell whether the user changed any. */
	private List<Topic> originalTopics;
	private List<Topic> currentTopics;

	/**
	 * @param siteId the app's id at the message server, formatted into the topic list URL
	 * @param gcmSenderId the sender the device registers for when it has no registration yet
	 */
	public static TopicConfigurationFragment newInstance(String siteId, String gcmSenderId) {
		TopicConfigurationFragment fragment = new TopicConfigurationFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ARG_SITE_ID, siteId);
		arguments.putString(ARG_GCM_SENDER_ID, gcmSenderId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		siteId = getArguments().getString(ARG_SITE_ID);
		gcmSenderId = getArguments().getString(ARG_GCM_SENDER_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topics, container, false);
		listView = (ListView) view.findViewById(R.id.list_view);
		listAdapter = new TopicListAdapter(inflater);
		listView.setAdapter(listAdapter);
		descriptionView = view.findViewById(R.id.descriptionView);

		muteButton = (CompoundButton) view.findViewById(R.id.muteButton);
		muteButton.setChecked(Notifier.notificationSoundState(getAppContext()));
		view.findViewById(R.id.soundView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				muteButton.performClick();
			}
		});
		view.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerDevice();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (StringUtils.isNotEmpty(GCMRegistrar.getRegistrationId(getAppContext()))) {
			loadTopics();
		} else {
			registerDevice();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		doStatisticsRequest("push");
		getEventBus().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getEventBus().unregister(this);
		Notifier.setNotificationSound(getAppContext(), muteButton.isChecked());
		saveChangedTopics();
	}

	/**
	 * The GCM handler stays through a pause, so a registration reply that arrives meanwhile still
	 * loads the topics.
	 */
	@Override
	public void onDestroyView() {
		GcmMessageObserver.unregisterListener(gcmHandler);
		super.onDestroyView();
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	/** Locked topics may be toggled now. */
	public void onEventMainThread(LoggedInEvent event) {
		saveChangedTopics();
		loadTopics();
	}

	private void registerDevice() {
		hideErrorViews();
		try {
			GCMRegistrar.checkDevice(getAppContext());
			GcmMessageObserver.registerListener(gcmHandler);
			showTabBarProgress();
			GCMRegistrar.register(getAppContext(), gcmSenderId);
		} catch (UnsupportedOperationException e) {
			getView().findViewById(R.id.no_support).setVisibility(View.VISIBLE);
		}
	}

	private void loadTopics() {
		hideErrorViews();
		showTabBarProgress();
		String registrationId = GCMRegistrar.getRegistrationId(getAppContext());
		String url = String.format(PropertiesHelper.getMessageServerListUrl(), registrationId, siteId);
		NotificationRegistrar.getTopicConfiguration(getAppContext(), url, registrationId, new TopicsListener());
	}

	private void showTopics(List<Topic> topics) {
		Collections.sort(topics);
		originalTopics = TopicsManager.cloneTopics(topics);
		currentTopics = topics;
		listAdapter.setData(topics, SpidPreferences.isLoggedIn());
		if (topics.isEmpty()) {
			showError(R.string.notification_no_topics_available);
		} else {
			listView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The message server replaces the device's set with the subscribed topics sent, so all of them
	 * go, not just the changed ones.
	 */
	private void saveChangedTopics() {
		if (originalTopics == null || originalTopics.equals(currentTopics)) {
			return;
		}
		List<Topic> subscribed = new ArrayList<Topic>();
		for (Topic topic : currentTopics) {
			if (topic.subscribed) {
				subscribed.add(topic);
			}
		}
		try {
			NotificationRegistrar.registerNotifications(getAppContext(), getDeviceUuid(), subscribed);
			originalTopics = TopicsManager.cloneTopics(currentTopics);
		} catch (NotRegisteredException e) {
			log.error(e, "Device not registered, topics not saved");
		}
	}

	private void showError(int textId) {
		listView.setVisibility(View.GONE);
		View holder = getView().findViewById(R.id.noDataHolder);
		((TextView) holder.findViewById(R.id.errorMessage)).setText(textId);
		holder.setVisibility(View.VISIBLE);
	}

	private void showNotRegistered(Object errorId) {
		int textId = R.string.notification_not_registered;
		if ("AUTHENTICATION_FAILED".equals(errorId)) {
			textId = R.string.notification_invalid_password;
		} else if ("ACCOUNT_MISSING".equals(errorId)) {
			textId = R.string.notification_no_account;
		}
		((TextView) getView().findViewById(R.id.not_registered_textview)).setText(textId);
		getView().findViewById(R.id.not_registered_holder).setVisibility(View.VISIBLE);
	}

	private void hideErrorViews() {
		View view = getView();
		if (view != null) {
			view.findViewById(R.id.noDataHolder).setVisibility(View.GONE);
			view.findViewById(R.id.not_registered_holder).setVisibility(View.GONE);
			view.findViewById(R.id.no_support).setVisibility(View.GONE);
		}
	}

	private Context getAppContext() {
		return getActivity().getApplicationContext();
	}

	private class TopicsListener implements NotificationsLoaderListener {

		@Override
		public void onSuccessfulResponse(PushNotificationConfiguration configuration) {
			if (isAdded()) {
				hideTabBarProgress();
				showTopics(configuration.getTopics());
			}
		}

		@Override
		public void onError(Throwable throwable) {
			log.error(throwable, "Failed to read the topics");
			failed();
		}

		@Override
		public void onError(String reason) {
			log.error("Failed to read the topics: %s", reason);
			failed();
		}

		private void failed() {
			if (isAdded()) {
				hideTabBarProgress();
				showError(R.string.notification_load_failed);
			}
		}
	}

	/** Waits for the outcome of the device's registration; pushes arriving meanwhile are ignored. */
	private final Handler gcmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != GCM_REGISTERED && msg.what != GCM_ERROR) {
				return;
			}
			GcmMessageObserver.unregisterListener(this);
			if (!isAdded()) {
				return;
			}
			if (msg.what == GCM_REGISTERED) {
				loadTopics();
			} else {
				hideTabBarProgress();
				showNotRegistered(msg.obj);
			}
		}
	};

	/**
	 * A row per topic with its toggle, which writes into the Topic. A locked topic shows a padlock
	 * while signed out, and its row asks for a login instead of toggling.
	 */
	private class TopicListAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private List<Topic> topics = Collections.emptyList();
		private boolean loggedIn;

		TopicListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		void setData(List<Topic> topics, boolean loggedIn) {
			this.topics = topics;
			this.loggedIn = loggedIn;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Topic getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return topics.get(position).topicId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.list_item_toggle_button, parent, false);
				final ToggleButton toggle = (ToggleButton) row.findViewById(R.id.toggleButton);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isLockedForUser((Topic) toggle.getTag())) {
							getEventBus().post(new LockedTopicClickEvent());
						} else {
							toggle.performClick();
						}
					}
				});
				toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						((Topic) buttonView.getTag()).subscribed = isChecked;
					}
				});
			}
			Topic topic = getItem(position);
			boolean locked = isLockedForUser(topic);
			ToggleButton toggle = (ToggleButton) row.findViewById(R.id.toggleButton);
			// Tagged before setChecked, which on a recycled row calls the listener.
			toggle.setTag(topic);
			toggle.setChecked(topic.subscribed);
			// Neither enabled nor clickable, so a tap on it reaches the row.
			toggle.setEnabled(!locked);
			toggle.setClickable(!locked);
			((TextView) row.findViewById(R.id.title)).setText(topic.topicDesc);
			ImageView padlock = (ImageView) row.findViewById(R.id.imageView);
			padlock.setImageResource(R.drawable.topic_locked);
			padlock.setVisibility(locked ? View.VISIBLE : View.GONE);
			return row;
		}

		private boolean isLockedForUser(Topic topic) {
			return !loggedIn && !topic.isNotLocked();
		}
	}
}
