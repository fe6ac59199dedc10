/*
 * Registers the device for push topics on a message server and starts loading topic configuration.
 * Loading formats the registration id into a topic URL and hands it to NotificationsLoaderTask,
 * which answers through a NotificationsLoaderListener. Registration needs a stored GCM
 * registration id. It then builds, on a new thread, a register URL with the device key and one
 * topic parameter per topic, and sends it in up to three attempts, only logging the outcome.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Topic;

public class NotificationRegistrar {
	private static final Logger log = Logger.getLogger();

	private static final int MAX_REGISTER_ATTEMPS = 3;
	private static final int STATUS_CODE_OK = 200;
	private static final String TOPIC_ARGUMENT = "&topic=";
	private static final String PUSH_TYPE_GCM = "android_gcm";
	private static final String DEVICE_KEY_PARAM = "&deviceKey=";

	public static void getTopicConfiguration(Context context, String topicUrl, String gcmRegistrationId,
			NotificationsLoaderListener listener) {
		// A null tournament URL makes the loader task skip the tournament fetch and deliver an
		// empty tournament list.
		String tournamentUrl = null;
		getResultTopicConfiguration(context, topicUrl, tournamentUrl, gcmRegistrationId, listener);
	}

	public static void getResultTopicConfiguration(Context context, String topicUrl, String tournamentUrl,
		String gcmRegistrationId, NotificationsLoaderListener listener) {
		// The topic URL is a format string: the registration id fills its first placeholder and
		// the literal "3" its second.
		String urlWithGcmId = String.format(topicUrl, gcmRegistrationId, "3");
		new NotificationsLoaderTask(context, urlWithGcmId, tournamentUrl, listener).execute();
	}

	public static void registerNotifications(Context context, String deviceKey, final List<Topic> topics)
		throws NotRegisteredException {
		String registrationId = GCMRegistrar.getRegistrationId(context);
		// Without a stored registration id there is nothing to register, so the caller is told
		// through a checked exception instead of a silent return.
		if (StringUtils.isEmpty(registrationId)) {
			throw new NotRegisteredException();
		}
		registerNotifications(context, registrationId, deviceKey, topics);
	}

	public static void registerNotifications(Context context, final String registrationId, final String deviceKey,
		final List<Topic> topics) {
		// The request runs on its own thread so the network calls never block the caller; this
		// method returns as soon as the thread starts.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String messageServerRegisterUrl = String.format(PropertiesHelper.getMessageServerRegisterUrl(),
					registrationId, PUSH_TYPE_GCM, "3");

				StringBuilder subscriptionUrl = new StringBuilder(messageServerRegisterUrl);
				if (StringUtils.isNotEmpty(deviceKey)) {
					subscriptionUrl.append(DEVICE_KEY_PARAM);
					subscriptionUrl.append(deviceKey);
				}

				// Each topic adds a repeated topic parameter: topics 5 and 7 give
				// "...&topic=5&topic=7", and an empty list adds none.
				for (Topic topic : topics) {
					subscriptionUrl.append(TOPIC_ARGUMENT).append(topic.topicId);
				}

				String readSubscriptionUrl = subscriptionUrl.toString();
				log.debug("Subscription url = %s", readSubscriptionUrl);
				boolean succesful = makeRequest(readSubscriptionUrl);
				log.info("Notifications registration was %s", succesful ? "succesful" : "not successfull");
			}
		});
		thread.start();
	}

	/**
	 * Tries the URL at most MAX_REGISTER_ATTEMPS times with no pause between attempts and returns
	 * true on the first 200 response. Any other status or a caught exception moves on to the next
	 * attempt, so three 500 responses end in false.
	 */
	private static boolean makeRequest(String url) {
		
		Credentials passwordCredentials = new UsernamePasswordCredentials(new String(Base64.decode("d3NjbGllbnQ=", Base64.DEFAULT)), new String(Base64.decode("c3JsZHX6uRske0lv", Base64.DEFAULT)));
		
		boolean ok = false;
		int attempt = 0;
		while(!ok && (attempt < MAX_REGISTER_ATTEMPS)) {
			attempt++;
			log.debug("Doing request number %d for url = %s", attempt, url);
			// A fresh client is made for each attempt, and the finally block shuts its connection
			// manager down even when the 200 branch returns early.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), passwordCredentials);
				
				HttpGet request = new HttpGet(url);
				request.setHeader("Accept", "application/json");
				HttpResponse response = httpClient.execute(request);
				ok = response.getStatusLine().getStatusCode() == STATUS_CODE_OK;
				if (ok) {
					return true; // exit loop and return
				}
			} catch (ClientProtocolException e) {
				log.error(e, "Failed to execute request");
			} catch (IOException e) {
				log.error(e, "Failed to execute request");
			} catch (IllegalStateException e) {
				log.error(e, "Failed to execute request");
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			log.warn("Connection attempt failed");
		}
		return false;
	}
}
