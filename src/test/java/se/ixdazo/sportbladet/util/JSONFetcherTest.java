/*
 * Runs JSONFetcher against a real BackendServer serving the feed folder on port 8089; the server
 * is started before each test and stopped after it. The tests cover a plain fetch, a missing feed
 * (null or an exception, depending on the overload), the callback before a failing fetch, and the
 * cache returning its last copy once the server is gone.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class JSONFetcherTest {

	private static final String PLAYER_URL = "http://localhost:8089/player/7";
	/**
	 * No feed exists at this path, so the backend answers it with a 404.
	 */
	private static final String MISSING_URL = "http://localhost:8089/player/404";

	private BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(new File("src/test/resources/feeds"), 8089);
	}

	@After
	public void stopBackend() {
		// The cache test stops the server itself and clears the field, so there may be nothing
		// left to stop.
		if (server != null) {
			server.stop();
		}
	}

	@Test(timeout = 60000)
	public void feedIsFetchedAndMissingFeedIsNull() throws Exception {
		assertEquals(7, JSONFetcher.getObject(PLAYER_URL).getInt("id"));
		assertNull(JSONFetcher.getJSONString(MISSING_URL));
		// With these arguments a missing feed yields null rather than an exception.
		assertNull(JSONFetcher.getObject(MISSING_URL, null, true));
	}

	@Test(timeout = 60000)
	public void slowFirstCallIsReportedThenFailureThrows() {
		final AtomicInteger calls = new AtomicInteger();
		try {
			// With false as the third argument the missing feed throws an IOException; the
			// Runnable counts its calls, and exactly one is expected by the time the exception
			// arrives.
			JSONFetcher.getJSONString(MISSING_URL, null, false, new Runnable() {
				@Override
				public void run() {
					calls.incrementAndGet();
				}
			});
			// Reached only if the fetch returned instead of throwing.
			fail("a missing feed throws");
		} catch (IOException expected) {
			assertEquals(1, calls.get());
		}
	}

	@Test(timeout = 60000)
	public void cacheServesLastGoodCopyWhenBackendIsGone() {
		// A cache in the application's cache directory, which Robolectric provides for the test.
		Cache cache = Cache.getCacheForDir(RuntimeEnvironment.getApplication().getCacheDir());
		// A successful fetch through the cache, which is expected to leave a copy there.
		assertNotNull(JSONFetcher.getJSONString(PLAYER_URL, cache));
		server.stop();
		// Cleared so the @After method does not stop the server a second time.
		server = null;
		// With the backend gone, the only source left is the cached copy.
		assertNotNull(JSONFetcher.getObject(PLAYER_URL, cache));
		// Without a cache, the same URL now gives null.
		assertNull(JSONFetcher.getJSONString(PLAYER_URL));
	}
}
