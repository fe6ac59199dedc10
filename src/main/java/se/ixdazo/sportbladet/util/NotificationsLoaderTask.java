/*
 * Loads push-notification configuration off the main thread and hands it to a listener on
 * completion. When a tournament URL was given, the background step first fetches and sorts
 * tournaments through JSONFetcher and a cache in the app's cache directory. It then downloads and
 * parses the topic lists. A failure in either step returns at once, so topics are not fetched
 * after a tournament failure. Results travel as a plain Object (a String message, a Throwable or a
 * PushNotificationConfiguration), and onPostExecute dispatches on that type.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.TopicAttribute;
import se.ixdazo.sportbladet.data.Tournament;

public class NotificationsLoaderTask extends AsyncTask<Void, Void, Object> {
	/**
	 * Read timeout is 15 s and connect timeout 30 s; both are applied only to the topic request in
	 * readTopics.
	 */
	private static final int DATA_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(15);
	private static final int CONNECTION_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(30);
	private static final Logger log = Logger.getLogger(NotificationsLoaderTask.class);
	private NotificationsLoaderListener listener;
	private String topicUrl;
	private String tournamentUrl;
	private Cache cache;
	private List<Integer> sortOrder;

	public NotificationsLoaderTask(Context context, String topicUrl, String tournamentUrl,
		NotificationsLoaderListener teamLoaderListener) {
		this.listener = teamLoaderListener;
		this.topicUrl = topicUrl;
		this.tournamentUrl = tournamentUrl;
		cache = Cache.getCacheForDir(context.getCacheDir());
		sortOrder = PropertiesHelper.getPushConfigTournamentSortOrder();
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Stays empty when no tournament URL was given, so the configuration then holds only
		// topics.
		List<Tournament> tournaments = Collections.emptyList();

		if (tournamentUrl != null) {
			try {
				log.debug("Loading tournament data from url = %s", tournamentUrl);
				JSONObject json = JSONFetcher.getObject(tournamentUrl, cache);
				// A null result is turned into a message so the listener gets onError(String)
				// rather than a parse failure.
				if (json == null) {
					return "Failed to fetch tournament data from url = " + tournamentUrl;
				}
				tournaments = Tournament.createTournamentListFromJson(json, PropertiesHelper.getSportProperties());
				tournaments = sortTournaments(tournaments);
			} catch (Exception e) {
				return e;
			}
		}

		try {
			log.debug("Loading topic data from url = %s", topicUrl);
			String topicData = readTopics(topicUrl);
			if (topicData == null) {
				return "Failed to fetch topic data from url = " + topicUrl;
			}
			JSONObject allTopicsData = new JSONObject(topicData);
			List<Topic> topics = extractLeaguesData(allTopicsData);
			return new PushNotificationConfiguration(tournaments, topics);
		} catch (Exception e) {
			return e;
		}
	}

	/**
	 * Sorts in place: tournaments whose ids appear in sortOrder come first, in that list's order,
	 * and the rest follow by name. With sortOrder [4, 2] and tournaments 9 "Z", 2, 7 "A", 4, the
	 * result is 4, 2, 7, 9.
	 */
	private List<Tournament> sortTournaments(List<Tournament> tournaments) {
		log.debug("Using sort order = %s", sortOrder);
		Collections.sort(tournaments, new Comparator<Tournament>() {
			@Override
			public int compare(Tournament a, Tournament b) {
				int aIndex = sortOrder.indexOf(a.getId());
				int bIndex = sortOrder.indexOf(b.getId());
				int result;
				if (aIndex == -1 && bIndex == -1) {
					result = a.getName().compareTo(b.getName());
				} else if (aIndex != -1 && bIndex != -1) {
					result = Integer.valueOf(aIndex).compareTo(bIndex);
				} else {
					// Exactly one side is listed here, and the listed one sorts first.
					result = (aIndex == -1) ? 1 : -1;
				}
				return result;
			}
		});
		return tournaments;
	}

	private static List<Topic> extractLeaguesData(JSONObject allTopicsData) {
		List<Topic> topics = new ArrayList<Topic>();
		// optJSONArray yields null for a missing key, which extractData treats like an empty
		// array; subscribed topics are added before unsubscribed ones.
		JSONArray subscribed = allTopicsData.optJSONArray("subscribedTopics");
		JSONArray unsubscribed = allTopicsData.optJSONArray("unsubscribedTopics");
		extractData(topics, subscribed, true);
		extractData(topics, unsubscribed, false);
		return topics;
	}

	private static void extractData(List<Topic> topics, JSONArray jsonArray, boolean subscribed) {
		if (jsonArray == null || jsonArray.length() == 0) {
			return;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject topicData = jsonArray.optJSONObject(i);
			// Each entry must be an object with an attributes array; otherwise a
			// NullPointerException ends the whole load and reaches the listener through
			// onError(Throwable).
			JSONArray attributesData = topicData.optJSONArray("attributes");

			// Missing scalar fields default to 0 or an empty string instead of throwing.
			int topicId = topicData.optInt("topicId");
			String topicDesc = topicData.optString("topicDesc");
			String topicType = topicData.optString("topicType");
			String topicTag = topicData.optString("topicTag");
			String extKey = topicData.optString("extKey");

			List<TopicAttribute> attributes = new ArrayList<TopicAttribute>();
			for (int j = 0, n = attributesData.length(); j < n; j++) {
				JSONObject attributeData = attributesData.optJSONObject(j);
				String name = attributeData.optString("name");
				String value = attributeData.optString("value");
				attributes.add(new TopicAttribute(name, value));
			}
			topics.add(new Topic(topicId, topicDesc, topicType, topicTag, extKey, subscribed, attributes));
		}
	}

	/**
	 * Null for a status other than 200, so an error page is reported as a failed fetch. A body that
	 * is not JSON makes the JSONObject constructor throw in doInBackground.
	 */
	private static String readTopics(String url) throws TopicReadException {
		HttpParams parameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(parameters, CONNECTION_TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(parameters, DATA_TIMEOUT_MILLIS);
		DefaultHttpClient httpClient = new DefaultHttpClient(parameters);
		HttpGet request = new HttpGet(url);
		
		httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));
		
		request.setHeader("Accept", "application/json");
		try {
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			// The body is read before the finally block runs, so shutting down the connection
			// manager cannot cut it off.
			return StringUtils.inputStreamToString(entity.getContent());
		} catch (ClientProtocolException e) {
			// Transport failures are wrapped with the URL, and doInBackground catches and returns
			// the wrapper for onError(Throwable).
			throw new TopicReadException("Failed to read topics from url = " + url, e);
		} catch (IOException e) {
			throw new TopicReadException("Failed to read topics from url = " + url, e);
		} catch (IllegalStateException e) {
			throw new TopicReadException("Failed to read topics from url = " + url, e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// A cancelled task reports nothing to the listener.
		if (isCancelled()) {
			return;
		}

		// A null result becomes an error with an empty reason; a result of any other type reaches
		// no callback.
		if (result == null) {
			listener.onError("");
		} else if (result instanceof String) {
			listener.onError((String) result);
		} else if (result instanceof Throwable) {
			listener.onError((Throwable) result);
		} else if (result instanceof PushNotificationConfiguration) {
			listener.onSuccessfulResponse((PushNotificationConfiguration) result);
		}
	}
}
