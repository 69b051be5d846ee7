/*
 * Wraps the app's default SharedPreferences in static getters and setters and defines the key
 * names and int codes stored there. Per-item keys are built by appending a show or series id to a
 * prefix. init must run first: it stores the preferences object in the static field that every
 * other method reads, and it seeds the two offset strings when they are missing. Setters log
 * through Logger and save with apply. Helpers turn stored codes into day counts, cycle the default
 * page, and track per-show update, alarm, favorite and unwatched-count values.
 */
package com.lannefen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.lannefen.types.Show;

public class Pref {
   /**
    * Null until init runs; every accessor below dereferences it, so calling any of them before
    * init throws a NullPointerException.
    */
   private static SharedPreferences sPref;
   public static final String PREF_NAME = "com.lannefen_preferences";

   /**
    * BOOL: Has user opted out of Analytics?
    */
   public static final String PREF_ANALYTICS_OPT_OUT = "analytics_opt_out";
   /**
    * BOOL: Has user opted out of Analytics by using the popup?
    */
   public static final String PREF_ANALYTICS_OPT_OUT_POPUP = "analytics_opt_out_popup";
   /**
    * BOOL: Has app been launched for first time?
    */
   public static final String PREF_FIRST_RUN = "firstrun";
   /**
    * BOOL: Last run with new info pref?
    */
   public static final String PREF_FIRST_RUN_13 = "v130";
   /**
    * STRING: Last version found.
    */
   public static final String PREF_LAST_VERSION = "last_version";
   /**
    * BOOL: Premium pack.
    */
   public static final String PREF_PREMIUM_PACK = "tread_lightly";
   public static final String PREF_SHOW_NOTIFICATIONS = "showNotifications";
   /**
    * STRING: alarm offset.
    */
   public static final String PREF_NOTIFICATION_OFFSET = "notification_time_offset";
   /**
    * STRING: episode time offset.
    */
   public static final String PREF_EPISODE_TIME_OFFSET = "episode_time_offset";
   /**
    * BOOL: Display episode airtimes as 24h.
    */
   public static final String PREF_24H = "24h";
   /**
    * BOOL: Countdown enabled for notification?
    */
   public static final String PREF_COUNTDOWN_ACTIVE = "countdown";
   /**
    * STRING: What sound to use when alarm triggers?
    */
   public static final String PREF_NOTIFICATION_SOUND = "notificationSound";
   public static final String SKIP_CHANGELOG = "skip_changelog";
   /**
    * STRING: Last search query.
    */
   public static final String LAST_SEARCH_QUERY = "last_search_query";
   /**
    * STRING: How far ahead upcoming episodes are shown.
    */
   public static final String PREF_UPCOMING_AHEAD = "upcoming_ahead";
   /**
    * BOOL: Hide NEXT EPISODE popup
    */
   public static final String PREF_DISABLE_NEXT_EPISODE_POPUP = "disable_next_episode";
   /**
    * BOOL: Discovery, only recommend new shows.
    */
   public static final String PREF_DISCOVERY_ONLY_NEW = "discovery_only_new";

    /** STRING: Id of last selected series. */
    public static final String LAST_SERIES = "seriesId";
    /** STRING: Id of last selected episode. */
    public static final String LAST_EPISODE = "lastEpisodeId";

    public static final String USE_MINI_CARDS = "watchlist_minicards";

    /** BOOL: Blur out unseen episodes. */
    public static final String BLUR_OUT_UNSEEN = "blur_unseen";

    /** STRING: base URL of the Trakt API, e.g. "http://127.0.0.1:8080"; unset means https://api.trakt.tv */
    public static final String TRAKT_ENDPOINT = "trakt_endpoint";
    /** STRING: base URL of OMDb; unset means http://www.omdbapi.com */
    public static final String OMDB_ENDPOINT = "omdb_endpoint";

    /** STRING: Username */
    public static final String USER_NAME = "username";
    /** STRING: User avatar */
    public static final String USER_AVATAR = "avatar";
    /** STRING: User full name */
    public static final String USER_FULL_NAME = "trakt_full_name";
    /** STRING: User age */
    public static final String USER_AGE = "trakt_age";
    /** STRING: Facebook ID */
    public static final String DATA_FACEBOOK_ID = "facebookid";

    public static final String LOGGED_IN = "logged_in";

    /** INT: Watchlist Sort mode. */
    public static final int SORT_WATCHLIST_ALPHA = 0;
    /**
     * Sort codes are stored as an int under "sort_watchlist"; see getSortWatchlist and
     * setSortWatchlist.
     */
    public static final int SORT_WATCHLIST_UNWATCHED_FIRST = 1;
    public static final String IGNORE_SPECIAL_SEASON = "ignore_specials";

    /**
     * Range codes are stored as strings under PREF_UPCOMING_AHEAD, and getDaysFromUpcoming turns
     * them into 7, 14, 28 and 365 days.
     */
    public static final int UPCOMING_WEEK = 0;
    public static final int UPCOMING_2_WEEKS = 1;
    public static final int UPCOMING_MONTH = 2;
    public static final int UPCOMING_YEAR = 3;

    /**
     * Default page codes are stored under "defaultPage"; onDefaultPageNext steps through them in
     * this order and wraps after RECENT.
     */
    public static final int DEFAULT_PAGE_WATCHLIST = 0;
    public static final int DEFAULT_PAGE_UPCOMING = 1;
    public static final int DEFAULT_PAGE_RECENT = 2;

   public static final String HIDE_COMMENT_SPOILERS = "hide_comment_spoilers";
   public static final String HIDE_UNWATCHED_SUMMARY = "hide_unwatched_summaries";

   public static SharedPreferences init(Context context) {
      sPref = PreferenceManager.getDefaultSharedPreferences(context);
      // Seeds are written only when the key is absent, so a value already stored survives every
      // init call.
      if (getPrefString(Pref.PREF_EPISODE_TIME_OFFSET) == null) {
         setPrefString(Pref.PREF_EPISODE_TIME_OFFSET, "0");
      }
      if (getPrefString(Pref.PREF_NOTIFICATION_OFFSET) == null) {
         setPrefString(Pref.PREF_NOTIFICATION_OFFSET, "-1");
      }
      return sPref;
   }

   /**
    * Each setter logs the pair, which prints nothing unless Logger debugging is on. It then uses
    * apply, which updates the in-memory values at once and writes to disk in the background.
    */
   public static void setPrefString(String key, String value) {
      Logger.l("setPrefString " + key + "=" + value);
      SharedPreferences.Editor editor = sPref.edit();
      editor.putString(key, value);
      editor.apply();
   }

   public static void setPrefLong(String key, long value) {
      Logger.l("setPrefLong " + key + "=" + value);
      SharedPreferences.Editor editor = sPref.edit();
      editor.putLong(key, value);
      editor.apply();
   }

   public static void setPrefBoolean(String key, boolean value) {
      Logger.l("setPrefBoolean " + key + "=" + value);
      SharedPreferences.Editor editor = sPref.edit();
      editor.putBoolean(key, value);
      editor.apply();
   }

   public static void setPrefInt(String key, int value) {
      Logger.l("setPrefInt " + key + "=" + value);
      SharedPreferences.Editor editor = sPref.edit();
      editor.putInt(key, value);
      editor.apply();
   }

   /**
    * Absent keys read as null here, as false for booleans, and as -1 for longs and ints unless a
    * default is given.
    */
   public static String getPrefString(String key) {
      return sPref.getString(key, null);
   }

   public static boolean getPrefBoolean(String key) {
      return sPref.getBoolean(key, false);
   }

   public static boolean getPrefBoolean(String key, boolean defaultValue) {
      return sPref.getBoolean(key, defaultValue);
   }

   public static long getPrefLong(String key) {
      return sPref.getLong(key, -1L);
   }

   public static int getPrefInt(String key) {
      return sPref.getInt(key, -1);
   }

   public static int getPrefInt(String key, int deflt) {
      return sPref.getInt(key, deflt);
   }

   public static void remove(String key) {
      SharedPreferences.Editor editor = sPref.edit();
      editor.remove(key);
      editor.apply();
   }

   public static long getDaysFromUpcoming() {
      long days;
      int i = 7;
      // The literal text "null" is treated as a bad value and replaced with the year code.
      if ("null".equals(getPrefString(Pref.PREF_UPCOMING_AHEAD))) {
         setPrefString(Pref.PREF_UPCOMING_AHEAD, String.valueOf(UPCOMING_YEAR));
      }
      // parseInt also throws NumberFormatException for a missing key (null) or for text like
      // "abc". In that case i keeps 7, so this call returns 7 days, while the stored value is
      // reset to the year code and the next call returns 365.
      try {
         i = Integer.parseInt(getPrefString(Pref.PREF_UPCOMING_AHEAD));
      } catch (NumberFormatException e) {
         setPrefString(PREF_UPCOMING_AHEAD, String.valueOf(UPCOMING_YEAR));
      }
      // Example: a stored "2" parses to UPCOMING_MONTH and yields 28 days; a number outside 0-3,
      // such as "9", falls to the default of 7.
      switch (i) {
         case UPCOMING_WEEK:
            days = 7;
            break;
         case UPCOMING_2_WEEKS:
            days = 14;
            break;
         case UPCOMING_MONTH:
            days = 28;
            break;
         case UPCOMING_YEAR:
            days = 365;
            break;
         default:
            days = 7;
            break;
      }
      return days;
   }

   public static boolean isPremiumPack() {
      return getPrefBoolean(Pref.PREF_PREMIUM_PACK);
   }

   /**
    * Does the same as remove.
    */
   public static void reset(String key) {
      SharedPreferences.Editor editor = sPref.edit();
      editor.remove(key);
      editor.apply();
   }

   /**
    * Builds a per-series key; for example, id 42 gives "refresh_episodes_42".
    */
   public static String getRefreshPrefName(int seriesId) {
      return "refresh_episodes_" + seriesId;
   }

   /**
    * Returns true whatever is stored.
    */
   public static boolean shouldUseBlurForFun() {
      return true;
   }

   public static boolean shouldBlurUnseen() {
      return Pref.getPrefBoolean(Pref.BLUR_OUT_UNSEEN);
   }

   public static void setIgnoreAlarm(App app, Activity activity, Show show, boolean ignore) {
      // Records an analytics event and stores the flag under "ignore_" plus the show id, the key
      // that shouldIgnoreAlarm reads. It then confirms with a short toast naming the show.
      app.trackEvent("Setting", (ignore ? "Disable Alarm" : "Enable Alarm"), show.getTitle(), null);
      setPrefBoolean("ignore_" + show.getId(), ignore);
      String text = "Notifications for " + show.getTitle() + " turned " + (ignore ? "off" : "on");
      Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
   }

   /**
    * The older screens' series, under the same key.
    */
   public static void setIgnoreAlarm(App app, Activity activity, com.lannefen.objects.Series series, boolean ignore) {
      // The id comes from getSeriesId instead of getId; the tracking, toast text and stored flag
      // work as in the Show overload.
      app.trackEvent("Setting", (ignore ? "Disable Alarm" : "Enable Alarm"), series.getTitle(), null);
      setPrefBoolean("ignore_" + series.getSeriesId(), ignore);
      String text = "Notifications for " + series.getTitle() + " turned " + (ignore ? "off" : "on");
      Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
   }

   /**
    * A series with no stored flag reads false, so alarms stay on unless turned off.
    */
   public static boolean shouldIgnoreAlarm(long seriesId) {
      return getPrefBoolean("ignore_" + seriesId);
   }

   /**
    * Favorites use the same id-suffix scheme; for example, id 7 is stored under "favorite_7" and
    * defaults to false.
    */
   public static boolean isFavorite(long id) {
      return Pref.getPrefBoolean("favorite_" + id, false);
   }

   public static void setFavorite(long id, boolean favorite) {
      Pref.setPrefBoolean("favorite_" + id, favorite);
   }

   public static String getUsername() {
      return Pref.getPrefString(Pref.USER_NAME);
   }

   public static String getPassword() {
      return Pref.getPrefString("password");
   }

   public static void setLastUpdated(Show remoteShow) {
      // Stores the current time in milliseconds under "update_" plus the show id, which
      // shouldTryToUpdate compares against.
      setPrefLong("update_" + remoteShow.getId(), System.currentTimeMillis());
   }

   public static boolean shouldTryToUpdate(Show show) {
      // A show that was never updated reads -1, so the elapsed time is now + 1 and the check
      // passes at once. Otherwise it passes once at least 7 days (DateUtils.WEEK_IN_MILLIS) have
      // elapsed since setLastUpdated.
      long setPref = System.currentTimeMillis() - getPrefLong("update_" + show.getId());
      boolean passedAWeek = setPref >= DateUtils.WEEK_IN_MILLIS;
      return passedAWeek;
   }

   public static void setUnwatchedCache(long showId, int watchedCount) {
      // The id is appended with no separator, so show 12 uses "pref_unwatched_cache12"; reads
      // default to 0.
      Pref.setPrefInt("pref_unwatched_cache" + showId, watchedCount);
   }

   public static int getUnwatchedCache(long showId) {
      return Pref.getPrefInt("pref_unwatched_cache" + showId, 0);
   }

   public static int getSortWatchlist() {
      // With nothing stored, the watchlist sorts alphabetically.
      return Pref.getPrefInt("sort_watchlist", Pref.SORT_WATCHLIST_ALPHA);
   }

   public static void setSortWatchlist(int value) {
      setPrefInt("sort_watchlist", value);
   }

   public static int getDefaultPage() {
      return Pref.getPrefInt("defaultPage", Pref.DEFAULT_PAGE_WATCHLIST);
   }

   public static void onDefaultPageNext() {
      // Cycles 0 to 1, 1 to 2, and 2 back to 0.
      boolean isLastPage = Pref.getDefaultPage() == Pref.DEFAULT_PAGE_RECENT;
      Pref.setPrefInt("defaultPage", !isLastPage ? Pref.getDefaultPage() + 1 : Pref.DEFAULT_PAGE_WATCHLIST);
   }
}
