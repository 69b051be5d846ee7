/*
 * Acts as the process-wide Android Application object and as a collection of static helpers used
 * across the screens. onCreate stores the static instance first. It then sets up preferences, the
 * SDK and app version, first-run defaults, an in-memory object map, analytics and the shared
 * DBAdapter, and starts the notification service last. Later helpers read those statics, so they
 * assume onCreate has already run. The watchlist and watched-state methods run on new background
 * threads: they call the remote API classes when the user is logged in, then update DBAdapter and
 * the refresh preferences according to the result. Retrofit adapter factories, Gson setups, IMDb
 * and calendar intents, and date, time and text formatting helpers complete the class.
 */
package com.lannefen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.lannefen.api.methods.GetSeries;
import com.lannefen.api.methods.sync.MarkSeen;
import com.lannefen.api.methods.sync.MarkUnseen;
import com.lannefen.api.methods.user.AddToWatchlist;
import com.lannefen.api.methods.user.RemoveFromWatchlist;
import com.lannefen.interfaces.OnEpisodeWatched;
import com.lannefen.interfaces.OnSeasonWatchedListener;
import com.lannefen.managers.SeriesManager;
import com.lannefen.objects.Series;
import com.lannefen.receivers.AlarmReceiver;
import com.lannefen.services.ShowNotificationService;
import com.lannefen.services.WatchlistUpdateService;
import com.lannefen.types.Show;
import com.lannefen.types.series.Episode;
import com.lannefen.ui.EpisodeActivity;
import com.lannefen.ui.MainActivity;
import com.lannefen.ui.SeriesActivity;
import com.lannefen.ui.activities.NewEpisodesActivity;
import com.lannefen.ui.activities.NewSeasonsActivity;
import com.lannefen.ui.activities.NewSeriesActivity;
import com.lannefen.util.OnBitmapLoaded;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

/**
 * getInstance casts the application context to App, so the manifest must name this class as the
 * application or that cast throws ClassCastException.
 */
public class App extends Application {

    public static final boolean DEBUG_SHOW_API_RESPONSE = false;
    public static final boolean DEBUG = false;
    public static final boolean COUNT_PRETTY = isAtleastKitKat();
    public static final boolean IMAGE_DEBUG = false;
    public static final boolean TEST_NOTIFICATIONS = false;

    public static final String PACKAGE_NAME = "com.lannefen";
    private static final String IMAGE_CACHE_DIR = "lannefenCache";
    public static final String OBJ_TRENDING = "trending";

    /**
     * Assigned at the very start of onCreate; the background threads in the watchlist and watch
     * methods read it directly as App.mApp.
     */
    private static App mApp;

    /**
     * Name-to-object store that lives only in memory for the life of the process; it is created in
     * onCreate and emptied in onTerminate, and values are not persisted.
     */
    private HashMap<String, Object> mObjects;
    /**
     * Holds Build.VERSION.SDK_INT once initSDKVersion has run and is 0 until then, so each
     * at-least check below returns false before onCreate reaches that step.
     */
    private static int sSDKInt;
    /**
     * versionCode from the package manager; it stays 0 if the lookup in initAppVersion fails.
     */
    private static int sVersionCode;

    /**
     * Static so the static getSeriesHashMap can reach it; getDBAdapter creates it lazily, and
     * onCreate calls that early so the adapter exists before other code runs.
     */
    private static DBAdapter mDBAdapter;
    private boolean mShouldRefreshEpisodes;
    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    @Override
    public void onCreate() {
        // Set before super.onCreate and before every other step, so getInstance and the helpers
        // below see this instance while the rest of startup runs.
        mApp = this;

        super.onCreate();

        Logger.l("Lannefen Created");

        // Preferences must be ready before onFirstRun and initGoogleAnalytics, which read and
        // write them.
        Pref.init(this);

        initSDKVersion();

        initAppVersion();

        onFirstRun();

        // The map must exist before any setObject or getObject call, because both dereference it
        // without a null check.
        initObjects();

        initGoogleAnalytics();

        // Called for its side effect: it builds the shared adapter now, so the static
        // getSeriesHashMap and checkIn find the field set.
        getDBAdapter();

        // Runs last, so the service starts with preferences and the database already in place.
        startNotificationScheduler();
    }

    public void startNotificationScheduler() {
        // Starting a service that is already running only delivers another start command, so
        // addToWatchlist can call this again after it changes the database.
        startService(new Intent(mApp, ShowNotificationService.class));
    }

    public void setUrlDrawable(ImageView iv, String url, FragmentManager fragmentManager) {
        // Picasso loads asynchronously and sets the image on the view when it arrives; the view's
        // own context scopes the request.
        Picasso.with(iv.getContext()).load(url).into(iv);
    }

    public void setUrlDrawable(RemoteViews rv, int resId, String url) {

    }

    public void setUrlDrawable(ImageView iv, String url, FragmentActivity activity, final OnBitmapLoaded onBitmapLoaded) {
        // The loaded bitmap goes through the callback and the ImageView shows what it returns.
        // Memory caching is off so a bitmap changed for one episode is not shown for another.
        Picasso.with(iv.getContext()).load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Picasso requires a transformation that returns a new bitmap to recycle
                        // the input, and it must not recycle the input when returning that same
                        // bitmap; the identity check covers both cases.
                        Bitmap result = onBitmapLoaded.onBitmapLoaded(source);
                        if (result != source) {
                            source.recycle();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Picasso adds this string to the request's cache key, and every callback
                        // shares the same fixed value.
                        return "onBitmapLoaded";
                    }
                }).into(iv);
    }

    private void initGoogleAnalytics() {
        // The opt-out preference is applied before the tracker is created, so a user who opted out
        // sends no hits, including the start event below.
        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaInstance.setAppOptOut(Pref.getPrefBoolean("analytics_opt_out"));
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        // In the Measurement Protocol, '&sc' set to 'start' is the session-control parameter, so
        // this event opens a new analytics session.
        mGaTracker.send(MapBuilder
                .createEvent("UX", "appstart",
                        null,
                        null)
                .set("&sc", "start")
                .build()
        );
    }

    public void trackEvent(String category, String action, String label, Long value) {
        // label and value may be null; the watchlist and watch methods pass null for value.
        mGaTracker.send(MapBuilder
                .createEvent(category,
                        action,
                        label,
                        value)
                .build()
        );
    }

    private void initAppVersion() {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If getPackageInfo throws, the stack trace is printed and sVersionCode keeps its
            // default of 0.
            sVersionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initObjects() {
        mObjects = new HashMap<String, Object>();
    }

    private void initSDKVersion() {
        try {
            sSDKInt = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            Logger.l(e);
        }
    }

    /**
     * Android does not call onTerminate when it kills the process on a real device, so the object
     * map is normally lost together with the process.
     */
    public void onTerminate() {
        super.onTerminate();
        clearObjects();

        Logger.l("Lannefen Terminated");
    }

    public static App getInstance(Context context) {

        // Falls back to casting the application context when called before onCreate has stored the
        // instance; getApplicationContext returns the shared Application from any context in this
        // app.
        if (mApp == null) {
            mApp = (App) context.getApplicationContext();
        }
        return mApp;
    }

    private void onFirstRun() {
        // The 'firstRun' preference reads false until this block has run once and stays true
        // afterward, so it records that the defaults were written. The defaults are
        // 'upcoming_ahead' as the string "3", notifications on, and the watchlist-upgrade flag
        // set.
        boolean firstRun = Pref.getPrefBoolean("firstRun");
        if (firstRun == false) {
            Pref.setPrefString("upcoming_ahead", "3");
            Pref.setPrefBoolean("showNotifications", true);
            Pref.setPrefBoolean("upgradeToWatchlist", true);
            Pref.setPrefBoolean("firstRun", true);
        }
    }

    public Object getObject(String name) {
        // Returns null for unknown names; callers share the stored objects by reference.
        return mObjects.get(name);
    }

    public void setObject(String name, Object obj) {
        Logger.l("setObject(" + name + "," + obj + ")");
        // Replaces any earlier value stored under the same name.
        mObjects.put(name, obj);
    }

    public void clearObject(String name) {
        mObjects.remove(name);
    }

    public void clearObjects() {
        mObjects.clear();
    }

    public int dpiToPixels(int dpi) {
        // Multiplies by display density and adds 0.5 so the int cast rounds to the nearest pixel:
        // 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels.
        return (int) (dpi * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpiToPixels(Context context, int dpi) {
        // Same rounding as the instance version, for callers that only hold a Context.
        return (int) (dpi * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean isNetworkAvail() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, so both that case
        // and a known but disconnected network give false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        return false;
    }

    public static void showNetworkErrorDialog(final Activity activity) {
        showErrorDialog(activity, R.string.network_error, R.string.check_connection);
    }

    public static void showErrorDialog(Activity activity, int title, int message) {
        // Resolves the resource ids through the activity and hands the strings to the String
        // overload.
        showErrorDialog(activity, activity.getString(title), activity.getString(message));
    }

    public static void showErrorDialogFinish(Activity activity, int title, int message) {
        showErrorDialogFinish(activity, activity.getString(title), activity.getString(message));
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        // ContextThemeWrapper applies the Holo light dialog theme whatever theme the activity
        // itself uses.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));

        builder.setTitle(title);
        builder.setMessage(message);
        // The empty listener only adds an OK button, since AlertDialog dismisses itself when any
        // button is clicked.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    public static void showErrorDialogFinish(final Activity activity, String title, String message) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog));

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the OK button finishes the activity; closing the dialog with Back leaves
                // the activity open, because AlertDialog is cancelable by default.
                activity.finish();
            }
        });

        builder.show();
    }

    public void saveTextFile(String fileName, String data) {
        Logger.l("Save text file " + fileName);
        try {
            // MODE_PRIVATE writes to app-private storage and replaces any existing file with the
            // same name.
            FileOutputStream output = openFileOutput(fileName, Context.MODE_PRIVATE);
            if (output != null) {
                // OutputStreamWriter uses the platform default charset, and any failure is
                // swallowed by the empty catch, so callers get no signal that the write did not
                // happen.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
                writer.write(data);
                writer.close();
            }
        } catch (Exception e) {
        }
    }

    public static String pad(int c) {
        // Left-pads single digits with a zero: 7 gives "07", while 12 gives "12".
        return c < 10 ? "0" + c : "" + c;
    }

    public static String pad(String string) {
        // Integer.parseInt throws NumberFormatException for text that is not a decimal integer.
        return pad(Integer.parseInt(string));
    }

    public static void setButtonStates(View button, int normalImg, int pressedImg) {
        // StateListDrawable uses the first added state set that matches the view's state, and a
        // negated attribute means that state must be absent.
        int enabled = android.R.attr.state_enabled;
        int focused = android.R.attr.state_focused;
        int pressed = android.R.attr.state_pressed;

        Resources res = button.getContext().getResources();

        Drawable button_normal = res.getDrawable(normalImg);
        Drawable button_selected = res.getDrawable(pressedImg);
        Drawable button_pressed = res.getDrawable(pressedImg);

        StateListDrawable btn1_list = new StateListDrawable();
        // Enabled, unfocused and unpressed shows normalImg; focus without press and every pressed
        // combination show pressedImg.
        btn1_list.addState(new int[]{enabled, -focused, -pressed}, button_normal);
        btn1_list.addState(new int[]{enabled, focused, -pressed}, button_selected);
        btn1_list.addState(new int[]{enabled, pressed, -focused}, button_pressed);
        btn1_list.addState(new int[]{enabled, pressed, focused}, button_pressed);

        // setBackgroundDrawable replaces the view's background, so any earlier background, padding
        // drawable included, is dropped.
        button.setBackgroundDrawable(btn1_list);
    }

    public static void setButtonStates(View button, int normalImg, int pressedImg, int disableImg) {
        int enabled = android.R.attr.state_enabled;
        int focused = android.R.attr.state_focused;
        int pressed = android.R.attr.state_pressed;

        Resources res = button.getContext().getResources();

        Drawable button_normal = res.getDrawable(normalImg);
        Drawable button_selected = res.getDrawable(pressedImg);
        Drawable button_pressed = res.getDrawable(pressedImg);
        Drawable button_disabled = res.getDrawable(disableImg);

        StateListDrawable btn1_list = new StateListDrawable();
        btn1_list.addState(new int[]{enabled, -focused, -pressed}, button_normal);
        btn1_list.addState(new int[]{enabled, focused, -pressed}, button_selected);
        btn1_list.addState(new int[]{enabled, pressed, -focused}, button_pressed);
        btn1_list.addState(new int[]{enabled, pressed, focused}, button_pressed);

        // Every disabled combination maps to disableImg. These sets never overlap with the enabled
        // ones above because they differ on state_enabled, so their order relative to them does
        // not matter.
        btn1_list.addState(new int[]{-enabled, -focused, -pressed}, button_disabled);
        btn1_list.addState(new int[]{-enabled, focused, -pressed}, button_disabled);
        btn1_list.addState(new int[]{-enabled, -focused, pressed}, button_disabled);
        btn1_list.addState(new int[]{-enabled, focused, pressed}, button_disabled);

        button.setBackgroundDrawable(btn1_list);
    }

    /**
     * Cancelable, so Back also closes it, and every way of closing it reaches the dismiss
     * listener. Callers keep the returned dialog so they can dismiss it when their work ends,
     * which is what runs onDone.
     */
    public static Dialog showLoadingProgress(Activity activity, final Runnable onDone) {
        Dialog d = new Dialog(activity, R.style.Dialog);
        d.setContentView(R.layout.progress_dialog);
        d.setCancelable(true);
        d.show();
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // A null onDone is allowed; closing the dialog then has no further effect.
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
        return d;
    }

    public static long getUnixTimeServer(long timestamp) {
        String timeStr = "" + timestamp;
        // Keeps only the first ten digits, which turns a millisecond value into seconds by
        // truncation: 1234567890123 becomes 1234567890, while a value with ten digits or fewer is
        // returned unchanged.
        if (timeStr.length() > 10) {
            timeStr = timeStr.substring(0, 10);
        }

        long newTime = Long.parseLong(timeStr);
        return newTime;
    }

    public static long getUnixTimeAndroid(long timestamp) {
        String newTime = "" + timestamp;
        // Appends zeros until there are thirteen digits, turning seconds into milliseconds:
        // 1234567890 becomes 1234567890000, and a value of thirteen digits or more passes through
        // unchanged.
        while (newTime.length() < 13) {
            newTime += "0";
        }

        return Long.parseLong(newTime);
    }

    public static boolean getBoolean(int flag) {
        boolean retVal = false;
        // Only 1 maps to true; 0 and every other value map to false, the reverse of getInt, which
        // produces 1 and 0.
        switch (flag) {
            case 1:
                retVal = true;
                break;

            case 0:
            default:
                break;
        }

        return retVal;
    }

    public static int getInt(boolean flag) {
        int retVal = 0;
        if (flag) {
            retVal = 1;
        }
        return retVal;
    }

    public String getTime(int seconds) {
        int c = 0;
        int minutes = 0;

        // Counts up one step at a time. Each time the counter reaches 60, one minute moves out of
        // seconds and the counter restarts, and the loop ends once the counter passes the
        // remaining seconds. For 125 this removes 120 in two passes, leaving 5, so the result is
        // "02:05"; an input of 60 gives "01:00".
        while (c <= seconds) {
            if (60 == c) {
                minutes++;
                c = 0;
                seconds -= 60;
            }

            c++;
        }

        return pad(minutes) + ":" + pad(seconds);
    }

    public static String addHTTP(String url) {
        String http = "http://";
        if (!url.startsWith(http) && !url.startsWith("https://")) {
            return http + url;
        }

        return url;
    }

    public static String getValue(String string) {
        String retVal = "";

        // Returns "" for null or the literal text "null" and otherwise the trimmed string, so text
        // made only of whitespace also becomes "".
        if (string != null && string.equals("null")) {
            retVal = "";
        }

        if (string != null && !string.equals("null") && !TextUtils.isEmpty(string)) {
            retVal = string.trim();
        }

        return retVal;
    }

    public static int getSDK() {
        return sSDKInt;
    }

    public static boolean isFroyo() {
        boolean retVal = false;
        // True for API 8 only.
        if (sSDKInt == 8) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isAtleastKitKat() {
        boolean retVal = false;
        if (sSDKInt >= 19) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isFroyoOrHigher() {
        boolean retVal = false;
        if (sSDKInt >= 8) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isGingerbread() {
        boolean retVal = false;
        // True for API 9 only; API 10 falls outside.
        if (sSDKInt >= 9 && sSDKInt < 10) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isGingerbreadOrHigher() {
        boolean retVal = false;
        if (sSDKInt >= 9) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isGingerbreadOrLower() {
        boolean retVal = false;
        // Includes every level up to 10, including the default of 0 before onCreate sets sSDKInt.
        if (sSDKInt <= 10) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isSDK(int sdk) {
        boolean retVal = false;
        // General form of the at-least checks, read through getSDK.
        if (getSDK() >= sdk) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isHoneycomb() {
        boolean retVal = false;
        // True for API 11 through 13.
        if (sSDKInt >= 11 && sSDKInt < 14) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isHoneycombOrHigher() {
        boolean retVal = false;
        if (sSDKInt >= 11) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isICS() {
        boolean retVal = false;
        // True for API 14 and every later level, not only 14.
        if (sSDKInt >= 14) {
            retVal = true;
        }
        return retVal;
    }

    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{"orientation"}, null, null, null);

        // Returns -1 unless the query yields exactly one row; otherwise it returns the int in the
        // single requested "orientation" column.
        if (cursor.getCount() != 1) {
            return -1;
        }

        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    public CharSequence getVersionName() {
        String s = "";
        try {
            PackageInfo pInfo =
                    getPackageManager().getPackageInfo(getPackageName(), 0);
            // Left as "" if the lookup throws; versionName itself may be null when the package
            // declares none.
            s = pInfo.versionName;
        } catch (Exception e) {
        }
        return s;
    }

    public String getDateString(long startTime) {
        Calendar cal = Calendar.getInstance();
        // Going through getUnixTimeAndroid lets this accept seconds or milliseconds, because a
        // ten-digit value is padded to milliseconds first.
        cal.setTimeInMillis(getUnixTimeAndroid(startTime));
        return getDateString(cal);
    }

    public static String getDateString(Calendar cal) {
        // Formats day/month/year; Calendar.MONTH counts from 0, hence the +1. Day and month are
        // zero-padded and the year is not.
        return pad(cal.get(Calendar.DAY_OF_MONTH)) + "/" + pad((cal.get(Calendar.MONTH) + 1)) + "/" + cal.get(Calendar.YEAR);
    }

    public String getTimeString(long startTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getUnixTimeAndroid(startTime));
        return getTimeString(cal);
    }

    public static String getTimeString(Calendar cal) {
        // 24-hour hours and minutes, each zero-padded, taken from the Calendar the caller built in
        // the default time zone.
        return pad(cal.get(Calendar.HOUR_OF_DAY)) + ":" + pad(cal.get(Calendar.MINUTE));
    }

    public static boolean isEmpty(String value) {
        // True for null, "", "null" and whitespace-only text, because getValue reduces all of them
        // to "" before the emptiness test.
        boolean retVal = TextUtils.isEmpty(getValue(value));
        if (!retVal && value == null) {
            retVal = true;
        }

        return retVal;
    }

    public static boolean isVersionOrGreater(int ver) {
        boolean retVal = false;
        // Compares the installed versionCode, read in onCreate, against ver.
        if (sVersionCode >= ver) {
            retVal = true;
        }
        return retVal;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    public DBAdapter getDBAdapter() {

        // Lazily creates one adapter from the application context, so it holds no activity. The
        // field is static, so every caller gets this same adapter.
        if (mDBAdapter == null) {
            mDBAdapter = new DBAdapter(getApplicationContext());
        }


        return mDBAdapter;
    }

    public boolean isLoggedIn() {
        // Login state is only the 'logged_in' preference; the watch and watchlist methods branch
        // on it to decide whether to call the remote API.
        return Pref.getPrefBoolean("logged_in");
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the field's window token, so the field must be attached to a window for this to
            // hide anything.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static Drawable getMissingDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.ic_missing);
    }

    public static void startSeasonsActivity(FragmentActivity mActivity, long seriesId, int seasonId) {
        Intent intent = new Intent(mActivity, NewSeasonsActivity.class);
        // Extras are typed: seriesId is a long and seasonId an int, and the receiving activity
        // must read them with getters of the same types.
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("seasonId", seasonId);
        mActivity.startActivity(intent);
    }

    public static void startSeriesActivity(FragmentActivity mActivity, long seriesId) {
        Intent intent = new Intent(mActivity, NewSeriesActivity.class);
        intent.putExtra("seriesId", seriesId);
        mActivity.startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startSeriesActivity(FragmentActivity activity, View v) {
        Intent intent = new Intent(activity, NewSeriesActivity.class);
        // The series id comes from whatever SeriesManager currently has selected and is cast to
        // long to match the long seriesId extra used by the other overload.
        intent.putExtra("seriesId", (long) SeriesManager.getSelectedSeries(getInstance(activity)).getSeriesId());
        activity.startActivity(intent);
    }

    public static void startEpisodeActivity(FragmentActivity activity, long seriesId, int season, int episode) {
        Intent intent = new Intent(activity, NewEpisodesActivity.class);
        // Same keys and types as startSeasonsActivity, plus episodeId as an int.
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("seasonId", season);
        intent.putExtra("episodeId", episode);
        activity.startActivity(intent);
    }

    /**
     * The older episode screen, for the series and episode the caller selected in SeriesManager.
     */
    public static void startEpisodeActivity(FragmentActivity activity, View v) {
        activity.startActivity(new Intent(activity, EpisodeActivity.class));
    }

    /**
     * The older show screen, for the series selected in SeriesManager.
     */
    public static void startSeriesActivity(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, SeriesActivity.class));
    }

    public static boolean isUriAvailable(Context context, String uri) {
        Intent test = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // resolveActivity returns null when no installed activity handles ACTION_VIEW for this
        // URI, which decides between the imdb scheme and the web fallback.
        if (context.getPackageManager().resolveActivity(test, 0) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void launchIMDbActor(Context context, String name) {
        // The name goes into the imdb query without encoding, while the web fallback URL-encodes
        // it with encode.
        String query = "imdb:///find?q=" + name;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(query));
        if (isUriAvailable(context, query)) {
            context.startActivity(intent);
        } else {
            Uri uri = Uri.parse("http://www.imdb.com/find?q=" + App.encode(name));
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(browserIntent);
        }
    }

    public static void launchIMDbSeries(Context context, Show show) {
        launchIMDbTitle(context, show.getIMDb());
    }

    public static void launchIMDbSeries(Context context, Series series) {
        launchIMDbTitle(context, series.getIMDb());
    }

    private static void launchIMDbTitle(Context context, String imdbId) {
        // Both branches use the same title id; only the scheme depends on whether some app claims
        // imdb links.
        String query = "imdb:///title/" + imdbId;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isUriAvailable(context, query)) {
            intent.setData(Uri.parse(query));
        } else {
            intent.setData(Uri.parse("http://www.imdb.com/title/" + imdbId));
        }

        context.startActivity(intent);
    }

    public static Intent getCalendarIntent(Context context, Show series, Episode episode) {
        // ACTION_EDIT with the calendar event item type opens an editor for a new event, prefilled
        // from these extras; beginTime and endTime are in milliseconds.
        long timeInMillis = episode.getFirstAiredFixed();
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", series.getTitle() + " " + episode.getEpisodeIndex());
        intent.putExtra("description", episode.getTitle(context) + " " + episode.getEpisodeIndex() + "\n\n" + episode.getOverview(context) + "\n\n" + context.getString(R.string.on) + " " + series.getNetwork());
        intent.putExtra("beginTime", timeInMillis);
        // Runtime is in minutes: a runtime of 45 puts the end 45 * 60 * 1000 = 2,700,000 ms after
        // the start.
        intent.putExtra("endTime", timeInMillis + (series.getRuntime() * 60 * 1000));
        return intent;
    }

    public static Intent getCalendarIntent(Context context, Series series, com.lannefen.objects.Episode episode) {
        long timeInMillis = episode.airdateLong;
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", series.getTitle() + " " + episode.getEpisodeIndex());
        intent.putExtra("description", episode.getEpisodeName() + " " + episode.getEpisodeIndex() + "\n\n" + episode.getSummary(context) + "\n\n" + context.getString(R.string.on) + " " + series.getNetwork());
        intent.putExtra("beginTime", timeInMillis);
        // Runtime is a string here; Integer.parseInt throws NumberFormatException when it does not
        // hold a decimal integer.
        intent.putExtra("endTime", timeInMillis + (Integer.parseInt(series.getRuntime()) * 60 * 1000));
        return intent;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isTablet(Context context) {
        // Read from a boolean resource, so the answer comes from whichever resource set matches
        // the device's configuration.
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static Class<?> getMainActivityClass(Context baseContext) {
        return MainActivity.class;
    }

    public static HashMap<Integer, Series> getSeriesHashMap() {
        // Uses the static adapter directly, so it needs getDBAdapter to have run first, which
        // onCreate ensures.
        return mDBAdapter.getShowsMap();
    }

    public static int getSizePixels(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    public class Analytics {
        /**
         * Category names passed to trackEvent.
         */
        public static final String ERROR = "Error";
        public static final String SETTING = "Settings";
        public static final String UI_ACTION = "UI Action";
    }

    public com.lannefen.objects.Episode checkIn(com.lannefen.objects.Episode tempEpisode) {
        // Delegates to the static adapter, which must already exist; the returned episode is
        // whatever DBAdapter.checkIn produces.
        return mDBAdapter.checkIn(tempEpisode);
    }

    public static String encode(String s) {
        try {
            // Form-style encoding: spaces become '+' and other reserved characters become %XX
            // sequences.
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static void refreshMainActivity() {
        try {
            // Any exception is swallowed, including one caused by MainActivity.sThis being null,
            // so the call does nothing in that case.
            MainActivity.sThis.refreshFragments();
        } catch (Exception e){}
    }

    public static String encryptPassword(String password) {
        String sha1 = "";
        try {
            // Produces the SHA-1 digest of the UTF-8 bytes as 40 lowercase hex characters, or ""
            // if the algorithm or charset is unavailable.
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            crypt.update(password.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            // %02x on a Byte treats it as unsigned, so -1 prints as "ff" and 10 as "0a", always
            // two characters per byte.
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public void removeFromWatchlist(final Series series, final Runnable onDone) {
        // Everything after the tracking event runs on a new thread, and onDone is also called
        // there rather than on the UI thread, so onDone must post any view work itself.
        App.mApp.trackEvent("User Data", "Remove Series", series.getTitle(), null);

        new Thread(new Runnable() {
            public void run() {
                Series fullSeries = series;

                // Alarms are cancelled episode by episode, so the full series is fetched first
                // when the one passed in is incomplete or has no episode list.
                if (!fullSeries.isCompleteData() || fullSeries.getEpisodes() == null) {
                    GetSeries getSeries = new GetSeries(App.mApp, series);
                    getSeries.call();
                    fullSeries = getSeries.getSeries();
                }

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                ArrayList<com.lannefen.objects.Episode> episodes = fullSeries.getEpisodes();
                if (episodes != null) {
                    for (int i = 0; i < episodes.size(); i++) {
                        com.lannefen.objects.Episode episode = episodes.get(i);
                        // getAlarmIntent uses the episode DB id as the request code, so this
                        // matches an alarm registered with a PendingIntent from that method for
                        // the same episode.
                        PendingIntent sender = getAlarmIntent(getBaseContext(), episode.getEpisodeDbId());
                        am.cancel(sender);
                    }
                }

                // The local show is removed whether or not the remote removal succeeded.
                if (App.this.isLoggedIn()) {
                    RemoveFromWatchlist remove = new RemoveFromWatchlist(mApp, fullSeries);
                    remove.call();
                    getDBAdapter().removeShow(series);
                } else {
                    App.this.getDBAdapter().removeShow(series);
                }

                SeriesManager.setRefreshSeries(series.getSeriesId());

                if (onDone != null) {
                    onDone.run();
                }
            }
        }).start();
    }

    public void addToWatchlist(final Series series, final Series.OnProgress onProgress) {
        // The work runs on a new thread; onProgress is handed to DBAdapter.addSeries, so it is
        // invoked from that background thread.
        App.mApp.trackEvent("User Data", "Add Series", series.getTitle(), null);

        new Thread(new Runnable() {
            public void run() {

                Series fullSeries = series;
                // Only isCompleteData is checked here, while removal also requires a non-null
                // episode list.
                if (!fullSeries.isCompleteData()) {
                    GetSeries getSeries = new GetSeries(App.mApp, series);
                    getSeries.call();
                    fullSeries = getSeries.getSeries();
                }
                int seriesId = series.getSeriesId();

                if (isLoggedIn()) {
                    AddToWatchlist add = new AddToWatchlist(mApp, fullSeries);
                    add.call();

                    // A series already stored is updated and made visible again, with the remote
                    // result passed as the last argument; a new one is inserted with 1 if the
                    // remote add succeeded and 0 otherwise.
                    if (getDBAdapter().isTVShowInDB(seriesId)) {
                        getDBAdapter().updateSeries(fullSeries);
                        App.mApp.getDBAdapter().setTVShowVisibility(true, seriesId, add.isSuccessful());
                    } else {

                        mApp.getDBAdapter().addSeries(
                                fullSeries,
                                onProgress,
                                0,
                                !add.isSuccessful() ? 0 : 1);
                    }
                } else {

                    // When logged out, the series is stored with the same last-argument values
                    // that a failed remote add produces: 0 for addSeries and false for
                    // setTVShowVisibility.
                    mApp.getDBAdapter().addSeries(
                            fullSeries,
                            onProgress,
                            0,
                            0);
                    App.mApp.getDBAdapter().setTVShowVisibility(true, seriesId, false);
                }

                // Runs after the database change, so the notification service receives its start
                // command with the new series already stored.
                startNotificationScheduler();
            }
        }).start();
    }

    public void watchSeries(final Activity activity, final Series series, final boolean watchedFlag, final boolean markAllEpisodes, final OnSeasonWatchedListener listener) {

        mApp.trackEvent("User Data", "Watch Series", series.getTitle(), null);

        // The episode list is read on the calling thread before the new thread starts; only the
        // network call and the database write run in the background.
        final DBAdapter dbAdapter = getDBAdapter();
        final int seriesId = series.getSeriesId();
        final ArrayList episodes;
        if (markAllEpisodes) {
            // markAllEpisodes takes every stored episode; otherwise only the aired, still
            // unwatched episodes from SeriesManager are used.
            episodes = dbAdapter.getAllEpisodes(seriesId, false);
        } else {
            episodes = SeriesManager.getUnwatchedAiredEpisodes(this, seriesId);
        }

        new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                if (App.this.isLoggedIn()) {
                    if (watchedFlag) {
                        MarkSeen mark = new MarkSeen(App.mApp, series, episodes);
                        mark.call();
                        success = mark.isSuccessful();
                    } else {
                        MarkUnseen mark = new MarkUnseen(App.mApp, series, episodes);
                        mark.call();
                        success = mark.isSuccessful();
                    }
                } else {
                    success = true;
                }

                // The database changes only after a successful remote call, or at once when logged
                // out, so a failed sync leaves it as it was.
                if (success) {
                    dbAdapter.watchEpisodes(episodes, watchedFlag);
                }

                // Set even when the sync failed; this is the same per-series key that
                // shouldRefreshEpisodes reads.
                Pref.setPrefBoolean(Pref.getRefreshPrefName(seriesId), true);

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // listener is called without a null check, on the activity's UI thread, so
                        // callers must pass one.
                        listener.onSeasonWatch();
                    }
                });
            }
        }).start();
    }

    public void watchSeason(final Activity activity, final Series series, final String seasonId, final boolean watchedFlag, final OnSeasonWatchedListener listener) {

        mApp.trackEvent("User Data", "Watch Season", series.getTitle() + "S" + seasonId, null);

        final DBAdapter dbAdapter = getDBAdapter();
        // Follows the watchSeries flow for one season: this list is only sent to the server, while
        // the database update below works by series id and season id.
        final ArrayList<com.lannefen.objects.Episode> episodes = SeriesManager.getSeason(this, series.getSeriesId(), seasonId);

        new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                if (App.this.isLoggedIn()) {
                    if (watchedFlag) {
                        MarkSeen mark = new MarkSeen(App.mApp, series, episodes);
                        mark.call();
                        success = mark.isSuccessful();

                    } else {
                        MarkUnseen mark = new MarkUnseen(App.mApp, series, episodes);
                        mark.call();
                        success = mark.isSuccessful();
                    }
                } else {
                    success = true;
                }

                if (success) {
                    dbAdapter.watchSeason(series.getSeriesId(), seasonId, watchedFlag);
                }


                Pref.setPrefBoolean(Pref.getRefreshPrefName(series.getSeriesId()), true);


                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onSeasonWatch();
                    }
                });
            }
        }).start();
    }

    public void watch(final Activity activity, final Series series, final com.lannefen.objects.Episode episode, final boolean watchedFlag, final OnEpisodeWatched listener) {

        mApp.trackEvent("User Data", "Watch Episode", series.getTitle() + " - " + episode.getEpisodeIndex(), null);

        final DBAdapter dbAdapter = getDBAdapter();

        new Thread(new Runnable() {
            public void run() {

                // The database is changed and the listener told before the server is asked; if the
                // server call fails, the change is reversed below.
                final com.lannefen.objects.Episode tempEpisode = dbAdapter.watch(episode, watchedFlag);

                // activity or listener may be null, in which case no callback is posted.
                if (activity != null && listener != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onEpisodeWatched(tempEpisode);
                        }
                    });
                }

                boolean success = false;
                if (isLoggedIn()) {
                    if (watchedFlag) {
                        MarkSeen mark = new MarkSeen(App.mApp, series, episode);
                        mark.call();
                        success = mark.isSuccessful();
                    } else {
                        MarkUnseen mark = new MarkUnseen(App.mApp, series, episode);
                        mark.call();
                        success = mark.isSuccessful();
                    }
                } else {
                    success = true;
                }

                if (!success) { // undo watch
                    // Writing the opposite flag reverses the change made at the start of the
                    // thread.
                    dbAdapter.watch(episode, !watchedFlag);
                }

                // Sets the per-series refresh key whatever the outcome, through the same key that
                // shouldRefreshEpisodes reads.
                App.mApp.setShouldRefreshEpisodes(series.getSeriesId(), true);
            }
        }).start();
    }

    public static PendingIntent getAlarmIntent(Context context, int episodeId) {
        Intent retVal = new Intent(context, AlarmReceiver.class);
        retVal.putExtra("episodeId", episodeId);
        // The episode id is both the extra and the request code. PendingIntents that differ only
        // in extras count as equal, so the request code keeps one per episode, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent sender = PendingIntent.getBroadcast(context, episodeId, retVal, PendingIntent.FLAG_UPDATE_CURRENT);
        return sender;
    }

    public boolean shouldRefreshEpisodes(int seriesId) {
        String prefName = "refresh_episodes";
        // -1 selects the global 'refresh_episodes' key; any other id uses the per-series key from
        // Pref.getRefreshPrefName.
        if (seriesId != -1) {
            prefName = Pref.getRefreshPrefName(seriesId);
        }
        return Pref.getPrefBoolean(prefName);
    }

    public void setShouldRefreshEpisodes(int seriesId, boolean b) {
        String prefName = Pref.getRefreshPrefName(seriesId);
        // For -1 this writes both the global key and the per-series key built from -1; any other
        // id writes only its own key.
        if (seriesId == -1) {
            Pref.setPrefBoolean("refresh_episodes", b);
        }
        Pref.setPrefBoolean(prefName, b);
    }

    public RestAdapter getOMDbADapter(boolean useGson, ErrorHandler errorHandler) {
        Gson gson = getGsonWithEscape();

        // Logs full requests and responses. The error handler logs each failure and returns it
        // wrapped in a RuntimeException whose message starts with 'IMDb error - ', which Retrofit
        // then throws to the caller.
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(getEndpoint(Pref.OMDB_ENDPOINT, "http://www.omdbapi.com"))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError retrofitError) {
                        String message = retrofitError.getMessage();
                        Logger.l(message);
                        retrofitError.printStackTrace();
                        return new RuntimeException("IMDb error - " + retrofitError.getMessage());
                    }
                });

        // Without useGson the builder keeps Retrofit's default converter.
        if (useGson) {
            builder.setConverter(new GsonConverter(gson));
        }
        return builder.build();
    }

    private static String getEndpoint(String key, String defaultEndpoint) {
        // A stored endpoint preference overrides the built-in URL; only a null preference falls
        // back to the default.
        String endpoint = Pref.getPrefString(key);
        return endpoint != null ? endpoint : defaultEndpoint;
    }

    public Gson getGsonWithEscape() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    public RestAdapter getTraktAdapter(boolean useGson, ErrorHandler errorHandler) {
        final Gson gson = getGsonInstance();

        // BASIC logging records request lines and response status but not bodies, and this adapter
        // uses the error handler the caller passes.
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(getEndpoint(Pref.TRAKT_ENDPOINT, "https://api.trakt.tv"))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setErrorHandler(errorHandler);

        if (useGson) {
            builder.setConverter(new GsonConverter(gson));
        }
        return builder.build();
    }

    public Gson getGsonInstance() {
        // Maps camelCase fields to underscore-separated JSON keys, so seriesId pairs with
        // series_id, and skips any field without @Expose in both directions.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    public String getBasicAuth() {
        String username = Pref.getPrefString("username");
        String sha1hash = Pref.getPrefString("password");

        String userCreds = username + ":" + sha1hash;
        // Base64 of "username:value" with NO_WRAP so the header has no line break. getBytes uses
        // the platform default charset, and the second part is whatever the 'password' preference
        // holds.
        String encodedStr = new String(Base64.encode(userCreds.getBytes(), Base64.NO_WRAP));
        return "Basic " + encodedStr;
    }

    public void startUpdateService() {
        Intent serviceIntent = new Intent(this, WatchlistUpdateService.class);
        try {
            // Stopping first ends any running instance so the start below creates it afresh;
            // finally makes the start happen even if stopService throws.
            stopService(serviceIntent);
        } catch (Exception e) {
            Logger.l(e);
        } finally {
            startService(serviceIntent);
        }
    }

    public static ArrayList<Episode> buildArrayList(final Episode t) {
        // Double-brace initialisation creates an anonymous ArrayList subclass holding the single
        // episode; inside a static method it captures no App reference.
        return new ArrayList<Episode>(){{
            add(t);
        }};
    }
}
