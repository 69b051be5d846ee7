/*
 * Stands in for the two web services the app calls, the Trakt API (api.trakt.tv) and OMDb
 * (www.omdbapi.com), in the tests: a loopback HTTP server on 127.0.0.1 and a free port. The app's
 * base URLs for both are set to getUrl(); OMDb's GET /?i=<imdbId> shares the server with Trakt.
 *
 * Seeded accounts (stubserver/seed.json keeps the lower-case SHA-1 hex of each password):
 *   ada  / ada-pass1   watchlist: Harbor Lights, Saltmarsh Station, The Copper Ledger
 *   ben  / ben-pass2   watchlist: Harbor Lights, Night Desk with Odessa Prine
 *   cleo / cleo-pass3  watchlist: Harbor Lights, Saltmarsh Station, Fernhollow
 * Shows (tvdb id): Harbor Lights 384210, The Copper Ledger 391077 (season 2 premieres in 10 days),
 * Saltmarsh Station 402556 (airs today 00:00 UTC), Quiet Orbit 268814 (ended),
 * Night Desk with Odessa Prine 419903 (daily, airs today 23:00 UTC), Fernhollow 407345.
 * Episode air times are offsets from the UTC day the server started on.
 *
 * Authentication: "Authorization: Basic base64(username:sha1hex)", or username and password
 * (SHA-1 hex) in a JSON or form body. A refused call answers 401
 * {"status":"failure","error":"failed authentication"}. The API-key path segment is not checked,
 * and repeated slashes in a path count as one.
 *
 * Images: GET /images/<kind>/<name> answers the placeholder PNG stubserver/images/<kind>.png, one
 * solid circle on a grey ground, its colour telling the kind apart: posters blue, fanart green,
 * banners orange, episodes (screenshots) red, actors purple, avatars teal.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TraktServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final Store mStore;
	private final String mUrl;

	/** An answer other than 200, thrown from a route. */
	private static class Fail extends RuntimeException {
		final int mCode;
		final JsonObject mBody;

		Fail(int code, String status, String key, String message) {
			super(message);
			mCode = code;
			mBody = new JsonObject();
			mBody.addProperty("status", status);
			mBody.addProperty(key, message);
		}

		Fail(int code, String message) {
			this(code, "failure", "error", message);
		}
	}

	private static class Request {
		String mMethod;
		String[] mSeg;
		Map<String, String> mQuery;
		JsonObject mBody;
		String mAuthorization;
	}

	private TraktServer(HttpServer server, ExecutorService executor, Store store, String url) {
		mServer = server;
		mExecutor = executor;
		mStore = store;
		mUrl = url;
	}

	/** Binds 127.0.0.1 on a free port and loads the seed from the class path. */
	public static TraktServer start() {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			JsonObject seed;
			try (InputStream in = TraktServer.class.getClassLoader().getResourceAsStream("stubserver/seed.json")) {
				if (in == null) {
					throw new IOException("stubserver/seed.json is not on the class path");
				}
				seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			}
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "TraktServer");
				t.setDaemon(true);
				return t;
			});
			TraktServer traktServer = new TraktServer(server, executor, new Store(seed, url, System.currentTimeMillis()), url);
			server.createContext("/", traktServer::handle);
			server.setExecutor(executor);
			server.start();
			return traktServer;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** For example http://127.0.0.1:43123, without a trailing slash. */
	public String getUrl() {
		return mUrl;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/* ---------------- read-only views of the store, for the tests ---------------- */

	/** The tvdb ids on the user's watchlist, in the order they were added; empty for no such user. */
	public synchronized List<Long> watchlist(String username) {
		return mStore.watchlistIds(username);
	}

	/** The user's seen marks for a show as "season:episode", e.g. "2:5". */
	public synchronized Set<String> seen(String username, long tvdbId) {
		return mStore.seenMarks(username, tvdbId);
	}

	/** "love", "hate" or null. */
	public synchronized String rating(String username, long tvdbId) {
		return mStore.ratingOf(username, Store.showKey(tvdbId));
	}

	/** "love", "hate" or null. */
	public synchronized String rating(String username, long tvdbId, int season, int episode) {
		return mStore.ratingOf(username, Store.episodeKey(tvdbId, season, episode));
	}

	public synchronized boolean accountExists(String username) {
		return mStore.account(username) != null;
	}

	/* ---------------- HTTP ---------------- */

	private void handle(HttpExchange exchange) throws IOException {
		String[] image = exchange.getRequestURI().getRawPath().split("/");
		if (image.length == 4 && image[1].equals("images") && exchange.getRequestMethod().equals("GET")) {
			// /images/<kind>/<name>: the placeholder of that kind, stubserver/images/<kind>.png
			try (InputStream in = TraktServer.class.getResourceAsStream("images/" + image[2] + ".png")) {
				if (in != null) {
					send(exchange, 200, "image/png", in.readAllBytes());
					return;
				}
			}
		}
		int code = 200;
		JsonElement answer;
		try {
			Request r = new Request();
			r.mMethod = exchange.getRequestMethod();
			URI uri = exchange.getRequestURI();
			String path = uri.getRawPath();
			if (uri.getScheme() == null && uri.getRawAuthority() != null) {
				// A target such as //show/comments.json/... parses as authority "show"
				path = "/" + uri.getRawAuthority() + path;
			}
			List<String> seg = new ArrayList<>();
			for (String s : path.split("/")) {
				if (!s.isEmpty()) {
					seg.add(URLDecoder.decode(s, "UTF-8"));
				}
			}
			r.mSeg = seg.toArray(new String[0]);
			r.mQuery = form(exchange.getRequestURI().getRawQuery());
			r.mBody = body(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			r.mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
			synchronized (this) {
				answer = route(r);
			}
		} catch (Fail f) {
			code = f.mCode;
			answer = f.mBody;
		} catch (RuntimeException e) {
			code = 500;
			answer = new Fail(500, e.toString()).mBody;
		}
		send(exchange, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonElement route(Request r) {
		String[] s = r.mSeg;
		int n = s.length;
		if (n == 0) {
			// OMDb: GET /?i=tt1234567
			return mStore.omdb(r.mQuery.get("i"));
		}
		String head = n >= 2 ? s[0] + "/" + s[1] : s[0];
		switch (head) {
			case "account/test":
				if (n == 3) {
					requirePost(r);
					Store.Account a = auth(r);
					if (a == null) {
						throw new Fail(401, "failed authentication");
					}
					return status("all good!");
				}
				break;
			case "account/create":
				if (n == 3) {
					requirePost(r);
					String error = mStore.createAccount(string(r.mBody, "username"), string(r.mBody, "password"),
							string(r.mBody, "email"));
					if (error != null) {
						throw new Fail(error.contains("already") ? 409 : 400, error);
					}
					return status("created account for " + string(r.mBody, "username"));
				}
				break;
			case "user/profile.json":
				if (n == 4) {
					if (auth(r) == null) {
						throw new Fail(401, "error", "message", "failed authentication");
					}
					Store.Account a = mStore.account(s[3]);
					if (a == null) {
						throw new Fail(404, "error", "message", "user " + s[3] + " not found");
					}
					return mStore.profile(a);
				}
				break;
			case "shows/trending.json":
				if (n == 3) {
					return mStore.trending(auth(r));
				}
				break;
			case "search/shows.json":
				if (n == 3) {
					return mStore.search(r.mQuery.getOrDefault("query", ""), auth(r));
				}
				if (n == 4) {
					return mStore.search(s[3], auth(r));
				}
				break;
			case "recommendations/shows":
				if (n == 3) {
					requirePost(r);
					JsonElement hide = r.mBody.get("hide_watchlisted");
					return mStore.recommendations(requireAuth(r), hide != null && hide.getAsBoolean());
				}
				break;
			case "show/summary.json":
				if (n == 4 || n == 5 && s[4].equals("extended")) {
					return mStore.showJson(show(s[3]), n == 5, auth(r));
				}
				break;
			case "show/comments.json":
				if (n == 4 || n == 5) {
					return mStore.comments(show(s[3]).mTvdbId, -1, -1);
				}
				break;
			case "show/episode":
				if (n == 7 && s[2].equals("comments.json")) {
					Store.Show show = show(s[4]);
					Store.Episode ep = episode(show, number(s[5]), number(s[6]));
					return mStore.comments(show.mTvdbId, ep.mSeason, ep.mNumber);
				}
				if (n == 4 && (s[2].equals("seen") || s[2].equals("unseen"))) {
					requirePost(r);
					return mark(requireAuth(r), r.mBody, s[2].equals("seen"));
				}
				break;
			case "show/watchlist":
			case "show/unwatchlist":
				if (n == 3) {
					requirePost(r);
					return watchlist(requireAuth(r), r.mBody, s[1].equals("watchlist"));
				}
				break;
			case "rate/show":
			case "rate/episode":
				if (n == 3) {
					requirePost(r);
					return rate(requireAuth(r), r.mBody, s[1].equals("episode"));
				}
				break;
			case "user/watchlist":
				if (n == 5 && s[2].equals("shows.json")) {
					return mStore.watchlist(requireUser(r, s[4]));
				}
				break;
			case "user/library":
				if (n == 6 && s[2].equals("shows") && s[3].equals("watched.json")) {
					return mStore.watched(requireUser(r, s[5]));
				}
				break;
			case "calendar/shows.json":
				if (n == 5) {
					return mStore.calendar(day(s[3]), number(s[4]), auth(r));
				}
				break;
			default:
				break;
		}
		throw new Fail(404, "not found");
	}

	private JsonObject watchlist(Store.Account a, JsonObject body, boolean add) {
		int changed = 0;
		int skipped = 0;
		for (JsonElement e : array(body, "shows")) {
			Store.Show show = mStore.show(id(e.getAsJsonObject()));
			if (show == null) {
				skipped++;
			} else if (add ? mStore.addToWatchlist(a, show) : mStore.removeFromWatchlist(a, show)) {
				changed++;
			}
		}
		JsonObject o = status(changed + " shows " + (add ? "added to" : "removed from") + " your watchlist");
		o.addProperty(add ? "inserted" : "removed", changed);
		o.addProperty("skipped", skipped);
		return o;
	}

	private JsonObject mark(Store.Account a, JsonObject body, boolean seen) {
		Store.Show show = mStore.show(id(body));
		if (show == null) {
			throw new Fail(404, "show not found");
		}
		int changed = 0;
		for (JsonElement e : array(body, "episodes")) {
			JsonObject o = e.getAsJsonObject();
			Store.Episode ep = mStore.episode(show, integer(o, "season"), integer(o, "episode"));
			if (ep != null && mStore.setSeen(a, show, ep, seen)) {
				changed++;
			}
		}
		return status(changed + " episodes of " + show.mTitle + " marked as " + (seen ? "seen" : "unseen"));
	}

	private JsonObject rate(Store.Account a, JsonObject body, boolean episode) {
		Store.Show show = mStore.show(id(body));
		if (show == null) {
			throw new Fail(404, "show not found");
		}
		Store.Episode ep = episode ? episode(show, integer(body, "season"), integer(body, "episode")) : null;
		String rating = string(body, "rating");
		if (!"love".equals(rating) && !"hate".equals(rating) && !"unrate".equals(rating)) {
			throw new Fail(400, "rating must be love, hate or unrate");
		}
		return mStore.rate(a, show, ep, rating);
	}

	/* ---------------- authentication ---------------- */

	/** The account named by the Basic header or by the body's username/password, else null. */
	private Store.Account auth(Request r) {
		String h = r.mAuthorization == null ? "" : r.mAuthorization.trim();
		if (h.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String pair = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				Store.Account a = colon < 0 ? null : mStore.login(pair.substring(0, colon), pair.substring(colon + 1));
				if (a != null) {
					return a;
				}
			} catch (IllegalArgumentException e) {
				// not base64: fall through to the body
			}
		}
		return mStore.login(string(r.mBody, "username"), string(r.mBody, "password"));
	}

	private Store.Account requireAuth(Request r) {
		Store.Account a = auth(r);
		if (a == null) {
			throw new Fail(401, "failed authentication");
		}
		return a;
	}

	/** The authenticated account, which must be the one named in the path. */
	private Store.Account requireUser(Request r, String username) {
		Store.Account a = requireAuth(r);
		if (!a.mUsername.equals(username)) {
			throw new Fail(401, "failed authentication");
		}
		return a;
	}

	private static void requirePost(Request r) {
		if (!"POST".equals(r.mMethod)) {
			throw new Fail(405, "use POST");
		}
	}

	/* ---------------- parsing ---------------- */

	/** A JSON object body, or a form body as an object of strings; empty when there is none. */
	private static JsonObject body(String text) {
		String t = text.trim();
		if (t.startsWith("{")) {
			try {
				return JsonParser.parseString(t).getAsJsonObject();
			} catch (JsonParseException | IllegalStateException e) {
				throw new Fail(400, "malformed JSON");
			}
		}
		JsonObject o = new JsonObject();
		for (Map.Entry<String, String> e : form(t).entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		return o;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> out = new HashMap<>();
		if (raw == null || raw.isEmpty()) {
			return out;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (IOException | IllegalArgumentException e) {
				throw new Fail(400, "malformed form data");
			}
		}
		return out;
	}

	private static String string(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null || !e.isJsonArray()) {
			throw new Fail(400, key + " is required");
		}
		return e.getAsJsonArray();
	}

	private static int integer(JsonObject o, String key) {
		return number(string(o, key));
	}

	private static long id(JsonObject o) {
		String v = string(o, "tvdb_id");
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw new Fail(400, "tvdb_id is required");
		}
	}

	private static int number(String v) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Fail(400, "not a number: " + v);
		}
	}

	private Store.Show show(String id) {
		Store.Show show = null;
		try {
			show = mStore.show(Long.parseLong(id));
		} catch (NumberFormatException e) {
			// answered as not found below
		}
		if (show == null) {
			throw new Fail(404, "show not found");
		}
		return show;
	}

	private Store.Episode episode(Store.Show show, int season, int number) {
		Store.Episode ep = mStore.episode(show, season, number);
		if (ep == null) {
			throw new Fail(404, "episode " + season + "x" + number + " not found");
		}
		return ep;
	}

	/** yyyyMMdd as the start of that UTC day, in milliseconds. */
	private static long day(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		try {
			return format.parse(yyyyMMdd).getTime();
		} catch (ParseException e) {
			throw new Fail(400, "date must be yyyyMMdd");
		}
	}

	private static JsonObject status(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "success");
		o.addProperty("message", message);
		return o;
	}
}
