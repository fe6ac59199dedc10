package se.ixdazo.sportbladet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;

/**
 * Fetches feeds with an HTTP GET. With a cache, a good answer is stored and a failed fetch falls
 * back to the stored copy, so a screen still shows the last data when offline.
 */
public class JSONFetcher {

	private static final Logger log = Logger.getLogger();

	private static final int TIMEOUT_MILLIS = 15000;

	/** The body, or null when the fetch failed. */
	public static String getJSONString(String url) {
		return getJSONString(url, null);
	}

	/** The body, or the cached copy, or null when neither can be had. */
	public static String getJSONString(String url, Cache cache) {
		try {
			return getJSONString(url, cache, cache != null, null);
		} catch (IOException e) {
			log.warn(e, "Failed to fetch %s", url);
			return null;
		}
	}

	/**
	 * Tries twice. firstCallFailed, if given, runs when the first try has failed and the second
	 * is about to start, so the caller can tell the user that the download is slow.
	 */
	public static String getJSONString(String url, Cache cache, boolean useCache, Runnable firstCallFailed)
			throws IOException {
		String body;
		try {
			body = fetch(url);
		} catch (IOException first) {
			log.warn(first, "First try failed for %s", url);
			if (firstCallFailed != null) {
				firstCallFailed.run();
			}
			try {
				body = fetch(url);
			} catch (IOException second) {
				String cached = useCache && cache != null ? cache.get(url) : null;
				if (cached == null) {
					throw second;
				}
				log.debug("Using cached copy of %s", url);
				return cached;
			}
		}
		if (cache != null) {
			cache.put(url, body);
		}
		return body;
	}

	public static JSONObject getObject(String url) {
		return toObject(url, getJSONString(url));
	}

	public static JSONObject getObject(String url, Cache cache) {
		return toObject(url, getJSONString(url, cache));
	}

	public static JSONObject getObject(String url, Cache cache, boolean useCache) {
		try {
			return toObject(url, getJSONString(url, cache, useCache, null));
		} catch (IOException e) {
			log.warn(e, "Failed to fetch %s", url);
			return null;
		}
	}

	private static JSONObject toObject(String url, String body) {
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			log.error(e, "Not a JSON object from %s", url);
			return null;
		}
	}

	private static String fetch(String url) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpGet get = new HttpGet(url);
			String userAgent = URLConnectionHelper.getUserAgent();
			if (userAgent != null) {
				get.setHeader("User-Agent", userAgent);
			}
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			int status = response.getStatusLine().getStatusCode();
			if (status != 200 || entity == null) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = entity.getContent();
			try {
				return readString(in);
			} finally {
				in.close();
			}
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad URL " + url, e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	static String readString(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
