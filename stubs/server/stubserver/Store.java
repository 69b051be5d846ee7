/*
 * Stands in for the data behind the Trakt API (api.trakt.tv) and OMDb (www.omdbapi.com) in the
 * tests: accounts, shows with their seasons and episodes, comments, per-account watchlists, seen
 * marks and ratings, and OMDb records. Seeded from stubserver/seed.json; every answer TraktServer
 * gives is computed from this in-memory store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Not thread-safe by itself: TraktServer calls it under its own lock.
 */
class Store {

	/**
	 * Milliseconds in a day, used both to floor the start time to UTC midnight and to step through
	 * calendar days.
	 */
	private static final long DAY = 86400000L;
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * A seeded or newly created user; mSha1 is always kept in lower case so that login can compare
	 * hex digests regardless of their case.
	 */
	static class Account {
		String mUsername;
		String mSha1;
		String mEmail;
		String mFullName;
		String mAvatar;
		int mAge;
		/**
		 * Epoch seconds, unlike Episode.mAir, which is in milliseconds.
		 */
		long mJoined;
		/** tvdb id -> inserted (epoch seconds), in insertion order */
		final LinkedHashMap<Long, Long> mWatchlist = new LinkedHashMap<>();
		/** tvdb id -> season -> episode numbers */
		final Map<Long, TreeMap<Integer, TreeSet<Integer>>> mSeen = new HashMap<>();
		/** "show:ID" or "episode:ID:S:E" -> "love" / "hate" */
		final Map<String, String> mRatings = new HashMap<>();
	}

	static class Show {
		JsonObject mData;
		long mTvdbId;
		String mTitle;
		/**
		 * Kept in seed order, season by season, and showJson's extended listing depends on that
		 * grouping: it starts a new season entry whenever the season number changes from one
		 * episode to the next.
		 */
		final List<Episode> mEpisodes = new ArrayList<>();
	}

	static class Episode {
		JsonObject mData;
		int mSeason;
		int mNumber;
		/** epoch milliseconds */
		long mAir;
	}

	private final String mBaseUrl;
	/**
	 * The construction time in epoch milliseconds, which stands for "now" in every relative seed
	 * value and in last_updated.
	 */
	private final long mStart;
	/**
	 * UTC midnight of mStart, since epoch milliseconds modulo DAY is the time since UTC midnight;
	 * for example, a start of 129600000 (1.5 days) gives 86400000.
	 */
	private final long mToday;
	private final Map<String, Account> mAccounts = new LinkedHashMap<>();
	private final Map<Long, Show> mShows = new LinkedHashMap<>();
	private final List<JsonObject> mComments = new ArrayList<>();
	/**
	 * OMDb records keyed by their imdbID value.
	 */
	private final Map<String, JsonObject> mOmdb = new HashMap<>();

	Store(JsonObject seed, String baseUrl, long start) {
		mBaseUrl = baseUrl;
		mStart = start;
		mToday = start - start % DAY;
		for (JsonElement e : seed.getAsJsonArray("shows")) {
			JsonObject o = e.getAsJsonObject();
			Show show = new Show();
			show.mData = o;
			show.mTvdbId = o.get("tvdb_id").getAsLong();
			show.mTitle = o.get("title").getAsString();
			for (JsonElement se : o.getAsJsonArray("seasons")) {
				JsonObject season = se.getAsJsonObject();
				for (JsonElement ee : season.getAsJsonArray("episodes")) {
					JsonObject eo = ee.getAsJsonObject();
					Episode ep = new Episode();
					ep.mData = eo;
					ep.mSeason = season.get("season").getAsInt();
					ep.mNumber = eo.get("number").getAsInt();
					// Air times are relative to mToday, so the schedule moves with the run date;
					// for example, air_day 2 and air_hour 21 give mToday + 2 × 86400000 + 21 ×
					// 3600000.
					ep.mAir = mToday + eo.get("air_day").getAsLong() * DAY + eo.get("air_hour").getAsLong() * 3600000L;
					show.mEpisodes.add(ep);
				}
			}
			// A repeated tvdb_id replaces the earlier show but keeps its first place in the order,
			// as LinkedHashMap.put does for an existing key.
			mShows.put(show.mTvdbId, show);
		}
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = new Account();
			a.mUsername = o.get("username").getAsString();
			a.mSha1 = o.get("password_sha1").getAsString().toLowerCase(Locale.US);
			a.mEmail = o.get("email").getAsString();
			a.mFullName = o.get("full_name").getAsString();
			a.mAge = o.get("age").getAsInt();
			a.mAvatar = abs(o.get("avatar").getAsString());
			// Seconds, counted back from the start, so joined_days_ago 3 gives seconds(start) -
			// 259200.
			a.mJoined = seconds(start) - o.get("joined_days_ago").getAsLong() * 86400L;
			for (JsonElement w : o.getAsJsonArray("watchlist")) {
				JsonObject wo = w.getAsJsonObject();
				// A repeated tvdb_id keeps its first position but takes the later timestamp.
				a.mWatchlist.put(wo.get("tvdb_id").getAsLong(), seconds(start) - wo.get("days_ago").getAsLong() * 86400L);
			}
			for (JsonElement s : o.getAsJsonArray("seen")) {
				JsonObject so = s.getAsJsonObject();
				for (JsonElement mark : so.getAsJsonArray("episodes")) {
					// Each mark is "season:episode", so "1:3" marks season 1, episode 3; a mark
					// without a colon throws ArrayIndexOutOfBoundsException.
					String[] se = mark.getAsString().split(":");
					seenSet(a, so.get("tvdb_id").getAsLong(), Integer.parseInt(se[0])).add(Integer.parseInt(se[1]));
				}
			}
			for (JsonElement r : o.getAsJsonArray("ratings")) {
				JsonObject ro = r.getAsJsonObject();
				long id = ro.get("tvdb_id").getAsLong();
				// A rating with a "season" field is for an episode and then also needs "episode";
				// otherwise it rates the show. The rating string is stored as given.
				String key = ro.has("season") ? episodeKey(id, ro.get("season").getAsInt(), ro.get("episode").getAsInt()) : showKey(id);
				a.mRatings.put(key, ro.get("rating").getAsString());
			}
			// A repeated username replaces the earlier account.
			mAccounts.put(a.mUsername, a);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			// Comments stay as raw seed objects and are turned into response objects on each call
			// to comments().
			mComments.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("omdb")) {
			JsonObject o = e.getAsJsonObject();
			mOmdb.put(o.get("imdbID").getAsString(), o);
		}
	}

	/* ---------------- accounts ---------------- */

	Account account(String username) {
		// A missing username (null) finds no account rather than being looked up.
		return username == null ? null : mAccounts.get(username);
	}

	/** The account when the SHA-1 hex matches, else null. */
	Account login(String username, String sha1) {
		Account a = account(username);
		// The supplied digest is trimmed and lower-cased before the comparison, so surrounding
		// spaces and upper-case hex still log in, while a null digest never does.
		return a != null && sha1 != null && a.mSha1.equals(sha1.trim().toLowerCase(Locale.US)) ? a : null;
	}

	/** Null on success, else the reason the account was not created. */
	String createAccount(String username, String sha1, String email) {
		// isEmpty also rejects values that are only whitespace.
		if (isEmpty(username) || isEmpty(sha1) || isEmpty(email)) {
			return "username, password and email are required";
		}
		// The username check is case-sensitive, whereas the e-mail check in the loop below ignores
		// case.
		if (mAccounts.containsKey(username)) {
			return username + " is already a registered username";
		}
		for (Account a : mAccounts.values()) {
			if (a.mEmail.equalsIgnoreCase(email)) {
				return email + " is already a registered e-mail";
			}
		}
		Account a = new Account();
		a.mUsername = username;
		a.mSha1 = sha1.trim().toLowerCase(Locale.US);
		a.mEmail = email;
		// A new account has an empty name, age 0 and the default avatar.
		a.mFullName = "";
		a.mAvatar = abs("/images/avatars/default.jpg");
		// Taken from the wall clock, not mStart, so it does not line up with the seeded accounts'
		// join times.
		a.mJoined = seconds(System.currentTimeMillis());
		mAccounts.put(username, a);
		return null;
	}

	JsonObject profile(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("username", a.mUsername);
		o.addProperty("full_name", a.mFullName);
		o.addProperty("age", a.mAge);
		o.addProperty("avatar", a.mAvatar);
		o.addProperty("joined", a.mJoined);
		o.addProperty("url", mBaseUrl + "/user/" + a.mUsername);
		o.addProperty("protected", false);
		return o;
	}

	/* ---------------- shows ---------------- */

	Show show(long tvdbId) {
		return mShows.get(tvdbId);
	}

	Episode episode(Show show, int season, int number) {
		// A linear scan; it returns the first match when a season and number repeat, and null when
		// the episode is absent.
		for (Episode ep : show.mEpisodes) {
			if (ep.mSeason == season && ep.mNumber == number) {
				return ep;
			}
		}
		return null;
	}

	/** Every show, most watchlisted first; "watchers" counts the accounts that watchlist it. */
	JsonArray trending(Account viewer) {
		List<Show> list = new ArrayList<>(mShows.values());
		// Orders by watcher count and then by rating percentage, both descending, and both
		// recomputed over every account at each comparison. Because List.sort is stable, full ties
		// keep seed order. For example, A (2 watchers, 80) and B (2 watchers, 90) sort B first.
		list.sort((l, r) -> watchers(r) != watchers(l) ? watchers(r) - watchers(l) : percentage(r) - percentage(l));
		return showList(list, viewer);
	}

	JsonArray search(String query, Account viewer) {
		// The match is a case-insensitive substring match on the title, so a blank query matches
		// every show; a null query throws NullPointerException.
		String q = query.trim().toLowerCase(Locale.US);
		List<Show> list = new ArrayList<>();
		for (Show s : mShows.values()) {
			if (s.mTitle.toLowerCase(Locale.US).contains(q)) {
				list.add(s);
			}
		}
		return showList(list, viewer);
	}

	/** Best rated first; without the caller's watchlisted shows when hideWatchlisted. */
	JsonArray recommendations(Account a, boolean hideWatchlisted) {
		List<Show> list = new ArrayList<>();
		for (Show s : mShows.values()) {
			// a must not be null even when hideWatchlisted is false, because showList also uses it
			// as the viewer.
			if (!(hideWatchlisted && a.mWatchlist.containsKey(s.mTvdbId))) {
				list.add(s);
			}
		}
		list.sort((l, r) -> percentage(r) - percentage(l));
		return showList(list, a);
	}

	private JsonArray showList(List<Show> list, Account viewer) {
		JsonArray out = new JsonArray();
		for (Show s : list) {
			JsonObject o = showJson(s, false, viewer);
			// The same count as stats.watchers, also put at the top level of each list entry.
			o.addProperty("watchers", watchers(s));
			out.add(o);
		}
		return out;
	}

	/** A show; with seasons[].episodes[] when extended; with the viewer's marks when viewer != null. */
	JsonObject showJson(Show s, boolean extended, Account viewer) {
		JsonObject d = s.mData;
		JsonObject o = new JsonObject();
		// Specials (season 0) are left out of first_aired, but they still count when choosing the
		// last episode below.
		long firstAired = Long.MAX_VALUE;
		Episode last = null;
		for (Episode ep : s.mEpisodes) {
			if (ep.mSeason > 0) {
				firstAired = Math.min(firstAired, ep.mAir);
			}
			// The comparison is strictly greater-than, so among episodes sharing the latest air
			// time, the earliest one in the list wins; its weekday and clock become air_day and
			// air_time.
			if (last == null || ep.mAir > last.mAir) {
				last = ep;
			}
		}
		o.addProperty("title", s.mTitle);
		o.addProperty("year", d.get("year").getAsInt());
		o.addProperty("url", showUrl(s));
		o.addProperty("first_aired", seconds(firstAired));
		o.addProperty("first_aired_iso", iso(firstAired));
		// All times are UTC, so each _utc field repeats its local counterpart.
		o.addProperty("first_aired_utc", seconds(firstAired));
		o.addProperty("country", d.get("country").getAsString());
		o.addProperty("overview", d.get("overview").getAsString());
		o.addProperty("runtime", d.get("runtime").getAsInt());
		o.addProperty("status", d.get("status").getAsString());
		o.addProperty("ended", "Ended".equals(d.get("status").getAsString()));
		o.addProperty("network", d.get("network").getAsString());
		String airDay = last == null ? "" : weekday(last.mAir);
		String airTime = last == null ? "" : clock(last.mAir);
		o.addProperty("air_day", airDay);
		o.addProperty("air_time", airTime);
		o.addProperty("air_day_utc", airDay);
		o.addProperty("air_time_utc", airTime);
		o.addProperty("certification", d.get("certification").getAsString());
		o.addProperty("imdb_id", d.get("imdb_id").getAsString());
		o.addProperty("tvdb_id", s.mTvdbId);
		o.addProperty("tvrage_id", d.get("tvrage_id").getAsLong());
		// Fixed for the whole run, since mStart never changes.
		o.addProperty("last_updated", seconds(mStart));
		JsonObject images = absImages(d.getAsJsonObject("images"));
		o.addProperty("poster", images.get("poster").getAsString());
		o.add("images", images);
		o.add("top_episodes", new JsonArray());
		o.add("ratings", ratings(d.getAsJsonObject("ratings"), showKey(s.mTvdbId)));
		o.add("stats", stats(s));
		// A copy, so that no part of a response is shared with the seed tree.
		o.add("genres", d.getAsJsonArray("genres").deepCopy());
		JsonObject people = new JsonObject();
		JsonArray actors = new JsonArray();
		for (JsonElement e : d.getAsJsonObject("people").getAsJsonArray("actors")) {
			// Copied before its images are rewritten; otherwise absolute URLs would be written
			// back into the seed's actor.
			JsonObject actor = e.getAsJsonObject().deepCopy();
			actor.add("images", absImages(actor.getAsJsonObject("images")));
			actors.add(actor);
		}
		people.add("actors", actors);
		people.add("directors", new JsonArray());
		people.add("producers", new JsonArray());
		people.add("writers", new JsonArray());
		o.add("people", people);
		// Without a viewer, in_watchlist and the rating fields are left out entirely rather than
		// set to false.
		if (viewer != null) {
			o.addProperty("in_watchlist", viewer.mWatchlist.containsKey(s.mTvdbId));
			addRating(o, viewer.mRatings.get(showKey(s.mTvdbId)));
		}
		if (extended) {
			JsonArray seasons = new JsonArray();
			JsonObject season = null;
			for (Episode ep : s.mEpisodes) {
				// A new season object is opened whenever the season number changes, so seasons
				// that were interleaved in the seed would show up more than once.
				if (season == null || season.get("season").getAsInt() != ep.mSeason) {
					season = new JsonObject();
					season.addProperty("season", ep.mSeason);
					season.addProperty("url", showUrl(s) + "/season/" + ep.mSeason);
					// The season poster path is built from the show and season; for example, tvdb
					// id 123 and season 2 give mBaseUrl + "/images/posters/123-2.jpg".
					String poster = abs("/images/posters/" + s.mTvdbId + "-" + ep.mSeason + ".jpg");
					season.addProperty("poster", poster);
					JsonObject seasonImages = new JsonObject();
					seasonImages.addProperty("poster", poster);
					season.add("images", seasonImages);
					season.add("episodes", new JsonArray());
					seasons.add(season);
				}
				season.getAsJsonArray("episodes").add(episodeJson(s, ep, viewer));
			}
			o.add("seasons", seasons);
		}
		return o;
	}

	JsonObject episodeJson(Show s, Episode ep, Account viewer) {
		JsonObject d = ep.mData;
		JsonObject o = new JsonObject();
		o.addProperty("season", ep.mSeason);
		o.addProperty("episode", ep.mNumber);
		// "episode" and "number" carry the same value.
		o.addProperty("number", ep.mNumber);
		o.addProperty("tvdb_id", d.get("tvdb_id").getAsLong());
		o.addProperty("title", d.get("title").getAsString());
		o.addProperty("overview", d.get("overview").getAsString());
		o.addProperty("url", showUrl(s) + "/season/" + ep.mSeason + "/episode/" + ep.mNumber);
		o.addProperty("first_aired", seconds(ep.mAir));
		o.addProperty("first_aired_iso", iso(ep.mAir));
		o.addProperty("first_aired_utc", seconds(ep.mAir));
		String screen = abs(d.get("screen").getAsString());
		JsonObject images = new JsonObject();
		images.addProperty("screen", screen);
		o.add("images", images);
		o.addProperty("screen", screen);
		o.add("ratings", ratings(d.getAsJsonObject("ratings"), episodeKey(s.mTvdbId, ep.mSeason, ep.mNumber)));
		if (viewer != null) {
			TreeMap<Integer, TreeSet<Integer>> seen = viewer.mSeen.get(s.mTvdbId);
			// True only when the viewer's set for that show and season holds this episode number.
			o.addProperty("watched", seen != null && seen.containsKey(ep.mSeason) && seen.get(ep.mSeason).contains(ep.mNumber));
			addRating(o, viewer.mRatings.get(episodeKey(s.mTvdbId, ep.mSeason, ep.mNumber)));
		}
		return o;
	}

	private void addRating(JsonObject o, String rating) {
		if (rating != null) {
			o.addProperty("rating", rating);
			// "love" maps to 10 and every other stored value, including "hate", maps to 1; with no
			// rating, neither field is added.
			o.addProperty("rating_advanced", "love".equals(rating) ? 10 : 1);
		}
	}

	/** The seeded totals of other users plus the ratings the store's accounts gave. */
	private JsonObject ratings(JsonObject base, String key) {
		int loved = base.get("loved").getAsInt();
		int hated = base.get("hated").getAsInt();
		int votes = base.get("votes").getAsInt();
		int percentage = base.get("percentage").getAsInt();
		// Set only when some account gave "love" or "hate"; other stored strings are skipped
		// without being counted.
		boolean changed = false;
		for (Account a : mAccounts.values()) {
			String r = a.mRatings.get(key);
			if ("love".equals(r)) {
				loved++;
			} else if ("hate".equals(r)) {
				hated++;
			} else {
				continue;
			}
			votes++;
			changed = true;
		}
		if (changed) {
			// Recomputed only after a store vote, so an unrated item keeps the seed percentage as
			// it is. Here loved + hated is at least 1, which rules out division by zero. For
			// example, loved 8 and hated 2 plus one store "love" give round(900 / 11) = 82 and
			// votes 11.
			percentage = Math.round(loved * 100f / (loved + hated));
		}
		JsonObject o = new JsonObject();
		o.addProperty("percentage", percentage);
		o.addProperty("votes", votes);
		o.addProperty("loved", loved);
		o.addProperty("hated", hated);
		return o;
	}

	private int percentage(Show s) {
		// Builds the whole ratings object just to read its percentage; the sorts in trending and
		// recommendations call this at every comparison.
		return ratings(s.mData.getAsJsonObject("ratings"), showKey(s.mTvdbId)).get("percentage").getAsInt();
	}

	private int watchers(Show s) {
		int n = 0;
		for (Account a : mAccounts.values()) {
			if (a.mWatchlist.containsKey(s.mTvdbId)) {
				n++;
			}
		}
		return n;
	}

	/** Seeded totals, with watchers counted from the watchlists and the seen marks added to plays. */
	private JsonObject stats(Show s) {
		JsonObject base = s.mData.getAsJsonObject("stats");
		// Every seen mark of every account adds one play; for example, seed plays 100 plus one
		// account with 3 marks in season 1 and 2 in season 2 give 105.
		int plays = base.get("plays").getAsInt();
		for (Account a : mAccounts.values()) {
			TreeMap<Integer, TreeSet<Integer>> seen = a.mSeen.get(s.mTvdbId);
			if (seen != null) {
				for (TreeSet<Integer> eps : seen.values()) {
					plays += eps.size();
				}
			}
		}
		JsonObject o = new JsonObject();
		// Counted live from the watchlists, unlike the other figures, which come from the seed.
		o.addProperty("watchers", watchers(s));
		o.addProperty("plays", plays);
		o.addProperty("scrobbles", base.get("scrobbles").getAsInt());
		// Each _unique figure repeats its total.
		o.addProperty("scrobbles_unique", base.get("scrobbles").getAsInt());
		o.addProperty("checkins", base.get("checkins").getAsInt());
		o.addProperty("checkins_unique", base.get("checkins").getAsInt());
		o.addProperty("collection", base.get("collection").getAsInt());
		o.addProperty("collection_unique", base.get("collection").getAsInt());
		return o;
	}

	/* ---------------- comments ---------------- */

	/** Show comments (season < 0) or the comments of one episode. */
	JsonArray comments(long tvdbId, int season, int episode) {
		JsonArray out = new JsonArray();
		for (JsonObject c : mComments) {
			// Show comments are exactly those without a "season" field.
			boolean onEpisode = c.has("season");
			// This reads as onEpisode != (season >= 0), so a negative season selects show
			// comments, and a season of 0 or more selects comments on that exact season and
			// episode.
			if (c.get("tvdb_id").getAsLong() != tvdbId || onEpisode != season >= 0
					|| onEpisode && (c.get("season").getAsInt() != season || c.get("episode").getAsInt() != episode)) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", c.get("id").getAsInt());
			// Counts back days_ago days, then id % 60 minutes; for example, id 61 with days_ago 1
			// gives seconds(mStart) - 86400 - 60.
			o.addProperty("inserted", seconds(mStart) - c.get("days_ago").getAsLong() * 86400L - c.get("id").getAsLong() % 60 * 60);
			o.addProperty("text", c.get("text").getAsString());
			o.addProperty("spoiler", c.get("spoiler").getAsBoolean());
			o.addProperty("type", c.get("type").getAsString());
			// A commenter with no store account is shown with an empty name and the default
			// avatar.
			Account a = account(c.get("username").getAsString());
			JsonObject user = new JsonObject();
			user.addProperty("username", c.get("username").getAsString());
			user.addProperty("full_name", a == null ? "" : a.mFullName);
			user.addProperty("avatar", a == null ? abs("/images/avatars/default.jpg") : a.mAvatar);
			user.addProperty("protected", false);
			o.add("user", user);
			out.add(o);
		}
		return out;
	}

	/* ---------------- the user's lists ---------------- */

	JsonArray watchlist(Account a) {
		JsonArray out = new JsonArray();
		// Entries come out in insertion order; each one is a full show object plus its insertion
		// time in seconds.
		for (Map.Entry<Long, Long> e : a.mWatchlist.entrySet()) {
			Show s = mShows.get(e.getKey());
			JsonObject o = showJson(s, false, a);
			o.addProperty("inserted", e.getValue());
			out.add(o);
		}
		return out;
	}

	JsonArray watched(Account a) {
		JsonArray out = new JsonArray();
		for (Show s : mShows.values()) {
			TreeMap<Integer, TreeSet<Integer>> seen = a.mSeen.get(s.mTvdbId);
			// The empty check matters because setSeen removes emptied season sets but leaves the
			// show's map in place.
			if (seen == null || seen.isEmpty()) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("title", s.mTitle);
			o.addProperty("year", s.mData.get("year").getAsInt());
			o.addProperty("url", showUrl(s));
			o.addProperty("imdb_id", s.mData.get("imdb_id").getAsString());
			o.addProperty("tvdb_id", s.mTvdbId);
			o.addProperty("tvrage_id", s.mData.get("tvrage_id").getAsLong());
			JsonArray seasons = new JsonArray();
			// Seasons are listed from highest to lowest, with episode numbers ascending within
			// each season.
			for (Map.Entry<Integer, TreeSet<Integer>> e : seen.descendingMap().entrySet()) {
				JsonObject season = new JsonObject();
				season.addProperty("season", e.getKey());
				JsonArray eps = new JsonArray();
				for (int n : e.getValue()) {
					eps.add(n);
				}
				season.add("episodes", eps);
				seasons.add(season);
			}
			o.add("seasons", seasons);
			out.add(o);
		}
		return out;
	}

	/** True when added, false when it was there already. */
	boolean addToWatchlist(Account a, Show s) {
		if (a.mWatchlist.containsKey(s.mTvdbId)) {
			return false;
		}
		// Stamped with the wall clock rather than mStart.
		a.mWatchlist.put(s.mTvdbId, seconds(System.currentTimeMillis()));
		return true;
	}

	boolean removeFromWatchlist(Account a, Show s) {
		// remove returns the previous value, so a non-null result means the show was on the list.
		return a.mWatchlist.remove(s.mTvdbId) != null;
	}

	/** True when the mark changed. */
	boolean setSeen(Account a, Show s, Episode ep, boolean seen) {
		// seenSet creates the show map and the season set when they are missing, even when
		// unmarking an episode that was never seen.
		TreeSet<Integer> set = seenSet(a, s.mTvdbId, ep.mSeason);
		boolean changed = seen ? set.add(ep.mNumber) : set.remove(ep.mNumber);
		// Removing the emptied season set keeps watched() and seenMarks from listing a season with
		// no episodes.
		if (set.isEmpty()) {
			a.mSeen.get(s.mTvdbId).remove(ep.mSeason);
		}
		return changed;
	}

	/** rating "love" or "hate" records it, "unrate" removes it; episode null rates the show. */
	JsonObject rate(Account a, Show s, Episode ep, String rating) {
		// The same key scheme that the seed and ratingOf use.
		String key = ep == null ? showKey(s.mTvdbId) : episodeKey(s.mTvdbId, ep.mSeason, ep.mNumber);
		// Anything other than "unrate" is stored as given, but ratings() counts only "love" and
		// "hate".
		if ("unrate".equals(rating)) {
			a.mRatings.remove(key);
		} else {
			a.mRatings.put(key, rating);
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "success");
		o.addProperty("message", ("unrate".equals(rating) ? "removed the rating of " : "rated ") + s.mTitle
				+ (ep == null ? "" : " " + ep.mSeason + "x" + ep.mNumber));
		o.addProperty("type", ep == null ? "show" : "episode");
		o.addProperty("rating", rating);
		// For an episode, the totals start from that episode's seed ratings; the message then
		// reads, for example, "rated Title 2x5".
		o.add("ratings", ratings((ep == null ? s.mData : ep.mData).getAsJsonObject("ratings"), key));
		return o;
	}

	/* ---------------- calendar and OMDb ---------------- */

	/** One entry per UTC day from dayStart on that has episodes airing, in air order. */
	JsonArray calendar(long dayStart, int days, Account viewer) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(UTC);
		JsonArray out = new JsonArray();
		for (int i = 0; i < days; i++) {
			// i is promoted to long before it is multiplied by DAY. Each day covers the half-open
			// range [from, from + DAY), and every day rescans all episodes of all shows.
			long from = dayStart + i * DAY;
			List<Object[]> airing = new ArrayList<>();
			for (Show s : mShows.values()) {
				for (Episode ep : s.mEpisodes) {
					if (ep.mAir >= from && ep.mAir < from + DAY) {
						airing.add(new Object[] {s, ep});
					}
				}
			}
			// Days with no episodes are skipped, so the result can hold fewer than days entries.
			if (airing.isEmpty()) {
				continue;
			}
			// List.sort is stable, so episodes with the same air time keep the order in which the
			// shows were seeded.
			airing.sort((l, r) -> Long.compare(((Episode) l[1]).mAir, ((Episode) r[1]).mAir));
			JsonArray episodes = new JsonArray();
			for (Object[] pair : airing) {
				JsonObject set = new JsonObject();
				set.add("show", showJson((Show) pair[0], false, viewer));
				set.add("episode", episodeJson((Show) pair[0], (Episode) pair[1], viewer));
				episodes.add(set);
			}
			JsonObject day = new JsonObject();
			// The date of from in UTC; when dayStart is not a midnight, it names the day in which
			// the window starts.
			day.addProperty("date", format.format(new Date(from)));
			day.add("episodes", episodes);
			out.add(day);
		}
		return out;
	}

	JsonObject omdb(String imdbId) {
		// A null or unknown id gives OMDb's error object instead of throwing.
		JsonObject record = imdbId == null ? null : mOmdb.get(imdbId);
		JsonObject o;
		if (record == null) {
			o = new JsonObject();
			o.addProperty("Response", "False");
			o.addProperty("Error", "Incorrect IMDb ID.");
		} else {
			// The record is copied so that adding "Response" never changes the stored record.
			o = record.deepCopy();
			o.addProperty("Response", "True");
		}
		return o;
	}

	/* ---------------- read-only views for the tests ---------------- */

	List<Long> watchlistIds(String username) {
		Account a = account(username);
		// An unknown user gives an empty list; otherwise the ids are copied in insertion order.
		return a == null ? new ArrayList<Long>() : new ArrayList<>(a.mWatchlist.keySet());
	}

	Set<String> seenMarks(String username, long tvdbId) {
		// Marks use the seed's "season:episode" format, sorted by season and then by episode
		// through the TreeMap and TreeSets.
		Set<String> out = new LinkedHashSet<>();
		Account a = account(username);
		TreeMap<Integer, TreeSet<Integer>> seen = a == null ? null : a.mSeen.get(tvdbId);
		if (seen != null) {
			for (Map.Entry<Integer, TreeSet<Integer>> e : seen.entrySet()) {
				for (int n : e.getValue()) {
					out.add(e.getKey() + ":" + n);
				}
			}
		}
		return out;
	}

	String ratingOf(String username, String key) {
		Account a = account(username);
		return a == null ? null : a.mRatings.get(key);
	}

	/* ---------------- helpers ---------------- */

	static String showKey(long tvdbId) {
		return "show:" + tvdbId;
	}

	/**
	 * For example, "episode:123:1:4", which is also the format of the keys passed to ratingOf.
	 */
	static String episodeKey(long tvdbId, int season, int episode) {
		return "episode:" + tvdbId + ":" + season + ":" + episode;
	}

	private TreeSet<Integer> seenSet(Account a, long tvdbId, int season) {
		// Creates the show's season map and the season's set as needed, so the returned set is
		// always non-null and stored.
		return a.mSeen.computeIfAbsent(tvdbId, k -> new TreeMap<>()).computeIfAbsent(season, k -> new TreeSet<>());
	}

	private String showUrl(Show s) {
		// Reads "slug" from the seed on every call.
		return mBaseUrl + "/show/" + s.mData.get("slug").getAsString();
	}

	/** Seed paths such as /images/posters/1.jpg, on this server. */
	private String abs(String path) {
		// Only paths that start with "/" are put on this server; any other value is passed through
		// unchanged.
		return path.startsWith("/") ? mBaseUrl + path : path;
	}

	private JsonObject absImages(JsonObject images) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, JsonElement> e : images.entrySet()) {
			// Every image value must be a JSON string, since getAsString throws on an object or
			// array.
			o.addProperty(e.getKey(), abs(e.getValue().getAsString()));
		}
		return o;
	}

	private static long seconds(long millis) {
		// Integer division, which truncates toward zero.
		return millis / 1000L;
	}

	/** For example 2024-03-05T21:00:00+0000, which SimpleDateFormat's "Z" parses. */
	private static String iso(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(UTC);
		return format.format(new Date(millis));
	}

	private static String weekday(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.US);
		format.setTimeZone(UTC);
		return format.format(new Date(millis));
	}

	/** For example 9:00pm. */
	private static String clock(long millis) {
		Calendar c = Calendar.getInstance(UTC, Locale.US);
		c.setTimeInMillis(millis);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// A 12-hour clock with no leading zero: hour 0 gives 12:00am, hour 12 gives 12:00pm, and
		// 21:05 gives 9:05pm.
		return (hour % 12 == 0 ? 12 : hour % 12) + String.format(Locale.US, ":%02d", c.get(Calendar.MINUTE))
				+ (hour < 12 ? "am" : "pm");
	}

	private static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty.
		return s == null || s.trim().isEmpty();
	}
}
