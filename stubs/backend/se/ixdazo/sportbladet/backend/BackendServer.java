/*
 * Stand-in for the app's backend, for tests and manual runs: the feed/content servers (the JSON feeds, the settings
 * XML, images) and the push message server that lists a registration's topics and registers its subscriptions.
 * JDK only (com.sun.net.httpserver); binds 127.0.0.1.
 *
 * Files: GET /a/b.json serves <folder>/a/b.json (the query string is ignored).
 *
 * Message server (the settings keys hold these templates, host and port as the server runs):
 *   baseUrlMessageServerList     http://HOST:PORT/messageserver/list?registrationId=%s&siteId=%s
 *   baseUrlMessageServerRegister http://HOST:PORT/messageserver/register?registrationId=%s&pushType=%s&siteId=%s
 * NotificationRegistrar appends "&deviceKey=<key>" (optional) and one "&topic=<id>" per subscribed topic; register
 * replaces the registration's subscription set with those topics. The list answers
 * {"subscribedTopics":[...],"unsubscribedTopics":[...]}, split from the topic catalogue
 * <folder>/messageserver/topics.json: a JSON array of topic objects as the app's loaders parse them, e.g.
 * [{"topicId":5,"topicDesc":"AIK","topicType":"team","topicTag":"","extKey":"",
 *   "attributes":[{"name":"teamId","value":"12"}]}]
 * Every topic needs a numeric topicId and an "attributes" array (the app fails on a topic without one).
 * Credentials are never asked for; siteId, pushType and deviceKey are accepted and ignored. State is kept in memory.
 */
package se.ixdazo.sportbladet.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
	static final String CATALOGUE = "messageserver/topics.json";

	private final File folder;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/** Subscribed topic ids per registration id, in the order the last register request listed them. */
	private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<String, Set<String>>();

	private BackendServer(File folder, int port) throws IOException {
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handleFile);
		server.createContext("/messageserver/", this::handleMessageServer);
		server.setExecutor(executor);
	}

	/** Starts serving folder on 127.0.0.1:port; an I/O failure (e.g. the port is taken) is thrown unchecked. */
	public static BackendServer start(File folder, int port) {
		try {
			BackendServer backend = new BackendServer(folder, port);
			backend.server.start();
			return backend;
		} catch (IOException e) {
			throw new UncheckedIOException("Could not start the backend on port " + port, e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * The topic ids the last register request for this registration listed (empty when it listed none), or null when
	 * no register request for it has arrived.
	 */
	public Set<String> topicsOf(String registrationId) {
		Set<String> topics = subscriptions.get(registrationId);
		return topics == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(topics));
	}

	public static void main(String[] args) {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: java BackendServer.java <folder> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
		BackendServer backend = start(new File(args[0]), port);
		System.out.println("Backend listening on http://127.0.0.1:" + port + "/ serving " + backend.folder);
	}

	private void handleFile(HttpExchange exchange) throws IOException {
		try {
			if (!"GET".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed");
				return;
			}
			// getPath() is already percent-decoded; anything resolving outside the folder counts as missing.
			File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
				send(exchange, 404, "text/plain; charset=utf-8", "Not found");
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}

	private void handleMessageServer(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!"GET".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed");
				return;
			}
			Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String registrationId = first(query, "registrationId");
			if (!"/messageserver/list".equals(path) && !"/messageserver/register".equals(path)) {
				send(exchange, 404, "text/plain; charset=utf-8", "Not found");
			} else if (registrationId == null) {
				send(exchange, 400, "application/json; charset=utf-8", "{\"error\":\"registrationId missing\"}");
			} else if ("/messageserver/register".equals(path)) {
				List<String> topics = query.get("topic");
				subscriptions.put(registrationId,
					new LinkedHashSet<String>(topics == null ? Collections.<String>emptyList() : topics));
				send(exchange, 200, "application/json; charset=utf-8", "{}");
			} else {
				send(exchange, 200, "application/json; charset=utf-8", listTopics(registrationId));
			}
		} catch (Exception e) {
			// Bad catalogue or request: the app reads any body, so say what went wrong.
			send(exchange, 500, "text/plain; charset=utf-8", "Message server error: " + e);
		} finally {
			exchange.close();
		}
	}

	/** Splits the catalogue into the registration's subscribed topics and the rest, each in catalogue order. */
	private String listTopics(String registrationId) throws IOException {
		Set<String> subscribed = subscriptions.get(registrationId);
		StringBuilder in = new StringBuilder();
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> topic : readCatalogue().entrySet()) {
			StringBuilder target = subscribed != null && subscribed.contains(topic.getKey()) ? in : out;
			target.append(target.length() == 0 ? "" : ",").append(topic.getValue());
		}
		return "{\"subscribedTopics\":[" + in + "],\"unsubscribedTopics\":[" + out + "]}";
	}

	/** The catalogue's topics as their JSON source text, keyed by topicId; re-read per request so tests may change it. */
	private Map<String, String> readCatalogue() throws IOException {
		File file = new File(folder, CATALOGUE);
		if (!file.isFile()) {
			throw new IOException("No topic catalogue at " + file);
		}
		JsonReader reader = new JsonReader(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		Map<String, String> topics = new LinkedHashMap<String, String>();
		reader.expect('[');
		if (!reader.skip(']')) {
			do {
				int start = reader.skipSpace();
				Object topic = reader.value();
				Object id = topic instanceof Map ? ((Map<?, ?>) topic).get("topicId") : null;
				if (id == null) {
					throw new IOException("Topic without topicId at offset " + start + " of " + file);
				}
				String key = id instanceof BigDecimal ? ((BigDecimal) id).toPlainString() : id.toString();
				topics.put(key, reader.text.substring(start, reader.pos));
			} while (reader.skip(','));
			reader.expect(']');
		}
		return topics;
	}

	/**
	 * Parameters of a raw query, repeated names collected in order. The app encodes nothing, so only %XX escapes are
	 * decoded ('+' stays a plus, as in a registration id).
	 */
	private static Map<String, List<String>> parseQuery(String rawQuery) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		String extension = lower.substring(lower.lastIndexOf('.') + 1);
		switch (extension) {
			case "json": return "application/json; charset=utf-8";
			case "xml": return "text/xml; charset=utf-8";
			case "png": return "image/png";
			case "jpg":
			case "jpeg": return "image/jpeg";
			case "gif": return "image/gif";
			case "txt": return "text/plain; charset=utf-8";
			case "html":
			case "htm": return "text/html; charset=utf-8";
			default: return "application/octet-stream";
		}
	}

	private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Just enough JSON to read the topic catalogue: objects become maps, arrays lists, numbers BigDecimal. */
	private static final class JsonReader {
		final String text;
		int pos;

		JsonReader(String text) {
			this.text = text;
		}

		int skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			return pos;
		}

		/** Consumes c if it comes next. */
		boolean skip(char c) {
			if (skipSpace() < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(char c) throws IOException {
			if (!skip(c)) {
				throw new IOException("Expected '" + c + "' at offset " + pos);
			}
		}

		Object value() throws IOException {
			if (skipSpace() >= text.length()) {
				throw new IOException("Unexpected end of JSON");
			}
			char c = text.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> object = new LinkedHashMap<String, Object>();
				if (!skip('}')) {
					do {
						skipSpace();
						String name = string();
						expect(':');
						object.put(name, value());
					} while (skip(','));
					expect('}');
				}
				return object;
			} else if (c == '[') {
				pos++;
				List<Object> array = new ArrayList<Object>();
				if (!skip(']')) {
					do {
						array.add(value());
					} while (skip(','));
					expect(']');
				}
				return array;
			} else if (c == '"') {
				return string();
			} else if (text.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			} else if (text.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			} else if (text.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			try {
				return new BigDecimal(text.substring(start, pos));
			} catch (NumberFormatException e) {
				throw new IOException("Bad JSON value at offset " + start);
			}
		}

		String string() throws IOException {
			if (pos >= text.length() || text.charAt(pos) != '"') {
				throw new IOException("Expected a string at offset " + pos);
			}
			StringBuilder sb = new StringBuilder();
			for (pos++; pos < text.length(); pos++) {
				char c = text.charAt(pos);
				if (c == '"') {
					pos++;
					return sb.toString();
				} else if (c != '\\') {
					sb.append(c);
				} else if (++pos < text.length()) {
					char e = text.charAt(pos);
					switch (e) {
						case 'b': sb.append('\b'); break;
						case 'f': sb.append('\f'); break;
						case 'n': sb.append('\n'); break;
						case 'r': sb.append('\r'); break;
						case 't': sb.append('\t'); break;
						case 'u':
							if (pos + 4 >= text.length()) {
								throw new IOException("Bad \\u escape at offset " + pos);
							}
							sb.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16));
							pos += 4;
							break;
						default: sb.append(e);
					}
				}
			}
			throw new IOException("Unterminated string");
		}
	}
}
