/*
 * Runs NotificationRegistrar against a BackendServer on port 8089, started before and stopped
 * after each test. One test registers topics with no GCM registration in place. The other restarts
 * the server on a temporary folder whose topic catalogue has a topic without attributes. load()
 * turns the registrar's callbacks into a return value by polling the main looper.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.TopicAttribute;

/**
 * The message server's error paths, through the GCM stand-in and the backend stand-in. (The round
 * trip of the push settings: jobs.PushSettingsJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRegistrarTest {

	/**
	 * A new temporary directory per test, removed by JUnit afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BackendServer server;
	private Context context;

	@Before
	public void startBackend() {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * No GCM registration has been made in this test, so the expected NotRegisteredException must
	 * come before any request.
	 */
	@Test(expected = NotRegisteredException.class)
	public void anUnregisteredDeviceCannotRegisterTopics() throws Exception {
		NotificationRegistrar.registerNotifications(context, "device-key", topics(1));
	}

	@Test(timeout = 60000)
	public void topicWithoutAttributesEndsInError() throws Exception {
		// Stopped first because the new server needs the same port.
		server.stop();
		// The catalogue path the message server reads under its folder.
		File catalogue = new File(folder.getRoot(), "messageserver/topics.json");
		catalogue.getParentFile().mkdirs();
		// The topic has an id and a description but no attributes array.
		Files.write(catalogue.toPath(), "[{\"topicId\":1,\"topicDesc\":\"AIK\"}]".getBytes(StandardCharsets.UTF_8));
		server = BackendServer.start(folder.getRoot(), 8089);

		// Registers so that getRegistrationId on the next line has an id to return.
		GCMRegistrar.register(context, "sender");
		// Missing attributes are expected to reach onError(Throwable) as a NullPointerException,
		// not an error text or a configuration.
		assertTrue(load(GCMRegistrar.getRegistrationId(context)) instanceof NullPointerException);
	}

	/** What the loader hands its listener: the configuration, or the Throwable or text of its error. */
	private Object load(String registrationId) throws InterruptedException {
		// An AtomicReference, since the callback may run on another thread than the one polling.
		final AtomicReference<Object> result = new AtomicReference<Object>();
		// The message server's list URL template; the registration id fills its first placeholder
		// and "3" its second.
		String url = String.format(PropertiesHelper.getMessageServerListUrl(), registrationId, "3");
		NotificationRegistrar.getTopicConfiguration(context, url, registrationId, new NotificationsLoaderListener() {
			@Override
			public void onSuccessfulResponse(PushNotificationConfiguration configuration) {
				result.set(configuration);
			}

			@Override
			public void onError(Throwable throwable) {
				result.set(throwable);
			}

			@Override
			public void onError(String reason) {
				result.set(reason);
			}
		});
		// Each round idles the main looper so posted callbacks run, then sleeps 20 ms for
		// background work; only a callback can end the loop, so the caller's test timeout is what
		// bounds it.
		while (result.get() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return result.get();
	}

	/**
	 * Builds one topic per id with empty strings, the flag set to true and an empty attribute
	 * list.
	 */
	private static List<Topic> topics(int... ids) {
		List<Topic> topics = new ArrayList<Topic>();
		for (int id : ids) {
			topics.add(new Topic(id, "", "", "", "", true, new ArrayList<TopicAttribute>()));
		}
		return topics;
	}
}
