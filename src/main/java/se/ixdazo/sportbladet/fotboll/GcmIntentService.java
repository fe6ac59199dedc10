/*
 * Receives GCM callbacks, forwards each one to GcmMessageObserver and turns incoming pushes into
 * status-bar notifications. onMessage stamps the intent, then messageReceived parses its extras
 * into a GcmData and picks one path. An app version that is not authorized clears the topic
 * subscription, a match push notifies anyone, and article and silly-season pushes need a logged-in
 * user. Which kind a push is follows from which ids are -1 and whether a url is present, and every
 * notification opens MainActivity with extras that say what to show.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Date;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.util.NotRegisteredException;
import se.ixdazo.sportbladet.util.NotificationRegistrar;
import se.ixdazo.sportbladet.util.Notifier;
import se.ixdazo.sportbladet.util.ResourceUtils;
import se.ixdazo.sportbladet.util.SimpleProductValidator;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GcmIntentService extends GCMBaseIntentService {

	private static final Logger log = Logger.getLogger();
	/**
	 * Fixed value passed in the slot where match and article notifications pass their own ids;
	 * both silly-season methods share it.
	 */
	private static final int SILLY_BLOGG_PUSH_ID = 267041470;

	/**
	 * Gates only the forwarding of onRegistered to GcmMessageObserver; unregistration, messages
	 * and errors are forwarded whatever its value.
	 */
	private static boolean enabled = true;

	public static void enable() {
		enabled = true;
	}

	public static void disable() {
		enabled = false;
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		log.info("Device registered: regId = %s", registrationId);
		if (enabled) {
			GcmMessageObserver.onRegistered(registrationId);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		log.info("Device unregistered: regId = %s", registrationId);
		GcmMessageObserver.onUnregistered(registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		log.debug("intent received: %s", intent);
		// Added before both messageReceived and the observer see the intent, so each of them gets
		// the same timestamp extra.
		intent.putExtra("timestamp", new Date());
		messageReceived(context, intent);
		GcmMessageObserver.onMessage(intent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		GcmMessageObserver.onError(errorId);
	}

	public GcmIntentService() {
		// The sender id given to the base class matches the one NotificationsFragment passes to
		// GCMRegistrar.register.
		super("YOUR_GCM_SENDER_ID");
	}

	private void messageReceived(Context context, Intent intent) {

		final GcmData data = getGcmData(intent.getExtras());
		// getGcmData returns null only when the intent has no extras at all; a push with extras
		// but no known keys still goes through the checks below.
		if (data == null) {
			log.error("A message was recieved from gcm server, however it seems to be EMPTY");
		} else {
			String registrationId = GCMRegistrar.getRegistrationId(context);

			// The version check comes first, so an app that is not authorized shows no
			// notification of any kind.
			if(!SimpleProductValidator.isAuthorizedVersion(context)) {
				try {
					log.debug("User does not have valid version of the app - unregister!");
					// Registering the device key with an empty topic list leaves the device
					// subscribed to nothing; getDeviceKey can give null here if the application is
					// not an AbFotbollApplication.
					NotificationRegistrar.registerNotifications(this, getDeviceKey(), new ArrayList<Topic>());
				} catch (NotRegisteredException e) {
					log.error(e, "Failed to unregister push notifications for user with id = %s", registrationId);
				}
			} else if (isMatchPush(data)) {
				sendMatchNotification(this, data);
			} else if (isLoggedIn()) {
				if (isArticlePush(data)) {
					sendArticleNotification(this, data);
				} else if (isSillyPush(data)) {
					sendSillyBloggNotification(this, data);
				} else {
					log.debug("Not logged in. Dropping push");
				}
			}
		}
	}

	/**
	 * Only AbFotbollApplication supplies the device UUID, so any other application object yields
	 * null.
	 */
	private String getDeviceKey() {
		String deviceKey = null;
		if (getApplication() instanceof AbFotbollApplication) {
			AbFotbollApplication application = (AbFotbollApplication) getApplication();
			deviceKey = application.getDeviceUuid();

		}
		return deviceKey;
	}

	private boolean isLoggedIn() {
		return SpidPreferences.isLoggedIn();
	}

	private boolean isMatchPush(GcmData data) {
		// An id of -1 counts as absent and a match push needs both ids; tournamentId 5 with
		// matchId -1, for example, is not one.
		return data.tournamentId != -1 && data.matchId != -1;
	}

	private boolean isArticlePush(GcmData data) {
		// Excluding match pushes keeps a push that also carries an articleId on the match path.
		return !isMatchPush(data) && data.articleId != -1;
	}

	private boolean isSillyPush(GcmData data) {
		// Checked after isArticlePush in messageReceived, so a push with articleId 12 and a url is
		// still treated as an article; one with matchId 7, tournamentId -1 and articleId -1 fits
		// no type and is dropped.
		return data.matchId == -1 && StringUtils.isNotEmpty(data.url);
	}

	private GcmData getGcmData(Bundle extras) {
		// Every id arrives as a string extra and is converted by StringUtils.toInteger; message,
		// sound and url stay as sent and may be null.
		return extras == null ? null : new GcmData(StringUtils.toInteger(extras.getString("topicId")), StringUtils.toInteger(extras.getString("tournamentId")), StringUtils.toInteger(extras.getString("matchId")),
				StringUtils.toInteger(extras.getString("articleId")), extras.getString("message"), extras.getString("sound"), extras.getString("url"));
	}

	private static void sendMatchNotification(Context context, GcmData response) {
		Intent notificationIntent = new Intent(context, MainActivity.class);

		// These extras ask MainActivity to open the live view of this match in this league
		// straight away.
		notificationIntent.putExtra("load.match.view.immedately", true);
		notificationIntent.putExtra("leagueId", response.tournamentId);
		notificationIntent.putExtra("matchId", response.matchId);
		notificationIntent.putExtra("isLive", true);

		// The match id goes where the article path passes its article id, the message is used as
		// both first and last text argument, and ResourceUtils turns the pushed sound name into a
		// URI.
		Notifier.notify(context.getApplicationContext(), notificationIntent, response.matchId, response.message, context.getString(R.string.notification_match_event), response.message,
				ResourceUtils.getSoundUri(context, response.sound), R.drawable.fotboll_push);
	}

	private static void sendArticleNotification(Context context, GcmData response) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("articleId", response.articleId);
		notificationIntent.putExtra("articleUrl", response.url);

		Notifier.notify(context.getApplicationContext(), notificationIntent, response.articleId, response.message, context.getString(R.string.notification_article_event), response.message,
				ResourceUtils.getSoundUri(context, response.sound), R.drawable.fotboll_push);
	}

	/**
	 * Builds a silly-season notification without any push, using a fixed blog URL and the default
	 * notification sound.
	 */
	public static void sendDummySillyBloggNotification(Context context, String message) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("articleUrl", "http://blog.example/sillyseason");
		Notifier.notify(context.getApplicationContext(), notificationIntent, SILLY_BLOGG_PUSH_ID, message, context.getString(R.string.silly_notification_event), message, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), R.drawable.fotboll_push);
	}

	/**
	 * Unlike the match and article paths, this ignores the pushed sound in favour of the device's
	 * default notification sound and uses SILLY_BLOGG_PUSH_ID rather than an id from the push.
	 */
	private static void sendSillyBloggNotification(Context context, GcmData response) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("articleUrl", response.url);
		Notifier.notify(context.getApplicationContext(), notificationIntent, SILLY_BLOGG_PUSH_ID, response.message,
				context.getString(R.string.silly_notification_event), response.message,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), R.drawable.fotboll_push);
	}

	/**
	 * Immutable holder for one push's fields; getGcmData is the only place that builds it.
	 */
	private static class GcmData {

		public final int topicId;
		public final int tournamentId;
		public final int matchId;
		public final int articleId;
		public final String message;
		public final String sound;
		public final String url;

		public GcmData(int topicId, int tournamentId, int matchId, int articleId, String message, String sound, String url) {
			this.topicId = topicId;
			this.tournamentId = tournamentId;
			this.matchId = matchId;
			this.articleId = articleId;
			this.message = message;
			this.sound = sound;
			this.url = url;
		}
	}
}
