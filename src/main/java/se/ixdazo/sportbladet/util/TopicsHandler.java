package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gcm.GCMRegistrar;

import de.greenrobot.event.EventBus;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.event.HasTopicEvent;

/**
 * A team screen's link to the message server: reads this device's topics, hands one team's topics
 * to the team's push settings screen and registers the changed subscriptions. Results go out on
 * the default event bus.
 */
public class TopicsHandler {

	private static final Logger log = Logger.getLogger();
	private static final int GCM_REGISTERED = 0;
	private static final int GCM_ERROR = 5;

	private final Context context;
	private final SportProperties sportProperties;
	private final String siteId;
	private final String gcmSenderId;

	/**
	 * @param siteId the app's id at the message server, formatted into the topic list URL
	 */
	public TopicsHandler(Context context, SportProperties sportProperties, String siteId, String gcmSenderId) {
		this.context = context.getApplicationContext();
		this.sportProperties = sportProperties;
		this.siteId = siteId;
		this.gcmSenderId = gcmSenderId;
	}

	/**
	 * Asynchronous. Registers the device with GCM first when it has no registration yet. Ends in a
	 * {@link HasTopicEvent} or, when the topics cannot be had, a sticky {@link TopicsReadFailedEvent}.
	 */
	public void fetchTopicData() {
		// Outcomes of an earlier fetch that no screen took are stale now.
		EventBus.getDefault().removeStickyEvent(TeamTopicsEvent.class);
		EventBus.getDefault().removeStickyEvent(TopicsReadFailedEvent.class);
		String registrationId = GCMRegistrar.getRegistrationId(context);
		if (StringUtils.isNotEmpty(registrationId)) {
			readTopics(registrationId);
		} else {
			GcmMessageObserver.registerListener(gcmHandler);
			GCMRegistrar.register(context, gcmSenderId);
		}
	}

	/**
	 * Posts the topics of that team, the same objects, as a sticky {@link TeamTopicsEvent}: the
	 * team's push settings screen may start listening only after this.
	 */
	public void postTopicTeamSelectedEvent(Team team, List<Topic> topics) {
		List<Topic> teamTopics = new ArrayList<Topic>();
		for (Topic topic : topics) {
			if (isTopicOfTeam(topic, team.getId())) {
				teamTopics.add(topic);
			}
		}
		EventBus.getDefault().postSticky(new TeamTopicsEvent(teamTopics));
	}

	/**
	 * Sends the subscribed ones of the topics, which replace this device's set at the message
	 * server. Without a GCM registration nothing is sent.
	 */
	public void registerNewConfiguration(List<Topic> topics) {
		List<Topic> subscribed = new ArrayList<Topic>();
		for (Topic topic : topics) {
			if (topic.subscribed) {
				subscribed.add(topic);
			}
		}
		try {
			NotificationRegistrar.registerNotifications(context, getDeviceKey(), subscribed);
		} catch (NotRegisteredException e) {
			log.error(e, "Device not registered, topics not saved");
		}
	}

	/**
	 * A topic belongs to a team through its teamId attribute, or through its external key where the
	 * settings map that key to the team.
	 */
	private boolean isTopicOfTeam(Topic topic, int teamId) {
		if (Integer.toString(teamId).equals(topic.getAttribute("teamId"))) {
			return true;
		}
		Map<String, Integer> externalIdToTeamId = sportProperties.getTopicExternalIdToTeamIdMap();
		Integer mappedTeamId = externalIdToTeamId.get(topic.extKey);
		return mappedTeamId != null && mappedTeamId.intValue() == teamId;
	}

	private void readTopics(String registrationId) {
		String url = String.format(sportProperties.getMessageServerListUrl(), registrationId, siteId);
		NotificationRegistrar.getTopicConfiguration(context, url, registrationId, new NotificationsLoaderListener() {
			@Override
			public void onSuccessfulResponse(PushNotificationConfiguration configuration) {
				EventBus.getDefault().post(new HasTopicEvent(configuration.getTopics()));
			}

			@Override
			public void onError(Throwable throwable) {
				log.error(throwable, "Failed to read the topics");
				EventBus.getDefault().postSticky(new TopicsReadFailedEvent());
			}

			@Override
			public void onError(String reason) {
				log.error("Failed to read the topics: %s", reason);
				EventBus.getDefault().postSticky(new TopicsReadFailedEvent());
			}
		});
	}

	private String getDeviceKey() {
		return context instanceof AbSportApplication ? ((AbSportApplication) context).getDeviceUuid() : null;
	}

	/**
	 * Waits for the outcome of the registration, then lets go of the observer. Pushes that arrive
	 * meanwhile are not its business.
	 */
	private final Handler gcmHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GCM_REGISTERED) {
				GcmMessageObserver.unregisterListener(this);
				readTopics((String) msg.obj);
			} else if (msg.what == GCM_ERROR) {
				GcmMessageObserver.unregisterListener(this);
				log.warn("GCM registration failed: %s", msg.obj);
				EventBus.getDefault().postSticky(new TopicsReadFailedEvent());
			}
		}
	};

	/**
	 * One team's topics, to be shown on the team's push settings screen. The topics are the team
	 * screen's working copies: toggling them is what the team screen registers.
	 */
	public static class TeamTopicsEvent {

		private final List<Topic> topics;

		public TeamTopicsEvent(List<Topic> topics) {
			this.topics = topics;
		}

		public List<Topic> getTopics() {
			return topics;
		}
	}

	/**
	 * Sticky, as the team's push settings screen may start listening only after this: the topics
	 * could not be read, or the device could not register for push.
	 */
	public static class TopicsReadFailedEvent {
	}
}
