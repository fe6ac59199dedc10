/*
 * Fetches notification topics in the background. An HTTP GET with basic authentication loads a
 * JSON document, which is parsed into Topic objects with subscribed ones first. doInBackground
 * returns a single Object: a List of topics, a String message for a non-200 reply, or the
 * Exception that was thrown. onPostExecute runs on the UI thread and routes that Object by type to
 * the listener, reporting nothing if the task was cancelled. The listener must be non-null, since
 * onPostExecute calls it without a check.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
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

public class SillyNotificationsLoaderTask extends AsyncTask<Void, Void, Object> {

	public interface NotificationsLoaderListener {

		void onSuccessfulResponse(List<Topic> topics);

		void onError(String reason);

		void onError(Throwable t);
	}

	private static final Logger log = Logger.getLogger();
	/**
	 * Five seconds, i.e. 5000 ms, used both for connecting and for each socket read.
	 */
	private static final int CONNECTION_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(5);

	private NotificationsLoaderListener listener;
	private String topicUrl;
	

	public SillyNotificationsLoaderTask(Context context, String topicUrl, NotificationsLoaderListener teamLoaderListener) {

		this.listener = teamLoaderListener;
		this.topicUrl = topicUrl;
	}

	@Override
	protected Object doInBackground(Void... params) {

		try {
			log.debug("Loading topic data from url = %s", topicUrl);

			String response = readTopics(topicUrl);
			// readTopics returns null only for a non-200 status; the message string is passed on
			// to onError(String).
			if (response == null) {
				return "Failed to fetch topic data from url = " + topicUrl;
			}

			JSONObject topics = new JSONObject(response);

			return extractTopicData(topics);
		} catch (Exception t) {
			return t;
		}
	}

	/**
	 * Missing arrays add nothing. For example, 2 subscribed and 1 unsubscribed entry give a list
	 * of 3 whose first two have subscribed set.
	 */
	private static List<Topic> extractTopicData(JSONObject topics) {

		List<Topic> list = new ArrayList<Topic>();

		JSONArray subscribedTopics = topics.optJSONArray("subscribedTopics");
		JSONArray unsubscribedTopics = topics.optJSONArray("unsubscribedTopics");

		extractData(list, subscribedTopics, true);
		extractData(list, unsubscribedTopics, false);

		return list;
	}

	private static void extractData(List<Topic> out, JSONArray array, boolean subscribed) {

		if (array == null || array.length() == 0) {
			return;
		}

		for(int i = 0; i < array.length(); ++i) {

			JSONObject object = array.optJSONObject(i);
			JSONArray attributes = object.optJSONArray("attributes");

			// The opt getters return 0 or an empty string for absent keys instead of throwing, so
			// a topic with missing fields is still built.
			int topicId = object.optInt("topicId");
			String description = object.optString("topicDesc");
			String topicType = object.optString("topicType");
			String topicTag = object.optString("topicTag");
			String externalKey = object.optString("extKey");

			List<TopicAttribute> attribs = new ArrayList<TopicAttribute>();

			int size = attributes.length();

			// Attributes are kept in the order the JSON array lists them.
			for(int k = 0; k < size; ++k) {

				JSONObject attrObject = attributes.optJSONObject(k);

				String name = attrObject.optString("name");
				String attribValue = attrObject.optString("value");

				attribs.add(new TopicAttribute(name, attribValue));

			}

			Topic topic = new Topic(topicId, description, topicType, topicTag, externalKey, subscribed, attribs);
			out.add(topic);
		}
	}

	private static String readTopics(String url) throws TopicReadException {

		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT_MILLIS);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		HttpGet get = new HttpGet(url);

		CredentialsProvider provider = client.getCredentialsProvider();

		// The credentials are registered for any host and port, so they are offered to whichever
		// server the URL names.
		AuthScope scope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT);
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("wsclient", "PASSWORD_PLACEHOLDER");

		provider.setCredentials(scope, credentials);

		get.setHeader("Accept", "application/json");

		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();

			// An error page is not read as topics; null reports the failed fetch.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			// The body is read inside the try, before the finally block shuts down the connection
			// manager that owns the stream.
			return StringUtils.inputStreamToString(entity.getContent());

		} catch (ClientProtocolException e) {

			// All three catches wrap the cause with the same message, so the caller sees one
			// exception type for protocol, I/O and state failures.
			throw new TopicReadException("Failed to read topics from url = " + url, e);
		} catch (IOException e) {

			throw new TopicReadException("Failed to read topics from url = " + url, e);
		} catch (IllegalStateException e) {

			throw new TopicReadException("Failed to read topics from url = " + url, e);
		} finally {
			// Each call builds its own client, so it is shut down here whatever the outcome.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(Object result) {

		// A cancelled task stays silent, so the listener is not called after the caller has
		// stopped waiting.
		if (isCancelled()) {
			return;
		}

		if (result == null) {
			listener.onError("");
		} else if (result instanceof String) {
			listener.onError((String) result);
		} else if (result instanceof Throwable) {
			listener.onError((Throwable) result);
		} else if (result instanceof List<?>) {

			// The cast cannot be checked at runtime; it holds because the only List doInBackground
			// returns is the one built by extractTopicData.
			listener.onSuccessfulResponse(safeConvert(result));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Topic> safeConvert(Object result) {
		return (List<Topic>) result;
	}
}
