/*
 * Covers NewSeriesActivity, NewSeasonsActivity and NewEpisodesActivity as opened through the
 * App.start* helpers. openControlled starts the target from a bare host activity, checks which
 * class the captured Intent targets, and builds the screen from that Intent, so the real extras
 * drive it. page polls for the pager page currently on screen, and sharedIntent unwraps the share
 * chooser. The tests check the info, ratings and comments pages, premium award data, season and
 * episode seen toggles against the server and the stored watch data, rotation, the blurred
 * screenshot, and UTF-8 round-tripping of stored show data.
 */
package com.lannefen.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.managers.plexus.PlexusManager;
import com.lannefen.services.WatchlistUpdateService;
import com.lannefen.types.Show;
import com.lannefen.ui.ShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

/** The show screen, its seasons screen and the episode screen (NewSeries/NewSeasons/NewEpisodesActivity). */
public class ShowScreensTest extends AppTestCase {

	/**
	 * Id of the show with seasons and episodes on the server, used by the season and episode
	 * tests.
	 */
	private static final long HARBOR_LIGHTS = 384210L;
	/**
	 * Id of the show that is not on ada's watchlist, which the add/remove test relies on.
	 */
	private static final long QUIET_ORBIT = 268814L;

	/** Opens the screen whose Intent the given App.start* call builds. */
	private static <T extends FragmentActivity> T open(Class<T> screen, Consumer<FragmentActivity> start) {
		return openControlled(screen, start).get();
	}

	private static <T extends FragmentActivity> ActivityController<T> openControlled(Class<T> screen, Consumer<FragmentActivity> start) {
		// The host only needs create(), because the start helper just calls startActivity on it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().get();
		start.accept(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		// This fails fast if the helper opens a different screen than the test expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The view of the pager page on screen, once it is there. */
	private static View page(final FragmentActivity screen) throws Exception {
		final View[] page = new View[1];
		waitUntil(() -> {
			// Every fragment is checked, and the last one that is visible and has a view is kept,
			// so a page whose view is not built yet is skipped until it is.
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (f.getUserVisibleHint() && f.getView() != null) {
					page[0] = f.getView();
				}
			}
			return page[0] != null;
		});
		return page[0];
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Intent sharedIntent(FragmentActivity screen) {
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// Share goes through a chooser, and the real share Intent is its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void showScreenHasInfoRatingsCommentsTheWatchlistMenuAndShare() throws Exception {
		logIn("ada", "ada-pass1");
		final NewSeriesActivity series = open(NewSeriesActivity.class, host -> App.startSeriesActivity(host, QUIET_ORBIT));
		final View info = page(series);
		// The summary fills in after the show loads, so it is used as the sign that the page is
		// ready.
		waitUntil(() -> !text(info, R.id.summary).isEmpty());
		assertEquals("Quiet Orbit", text(info, R.id.seriesName));
		assertTrue(text(info, R.id.summary).startsWith("Four mismatched engineers"));
		assertEquals("Channel Verdant", text(info, R.id.network));
		assertEquals(series.mShow.getAirTime(), text(info, R.id.time));
		// The first three letters of the weekday, lowercased, name the day's view id; for example
		// "Wednesday" becomes "wed".
		int airDay = series.getResources().getIdentifier(series.mShow.getWeekday().substring(0, 3).toLowerCase(), "id", "com.lannefen");
		// The air day is the one drawn in text_light.
		assertEquals(series.getResources().getColor(R.color.text_light), ((TextView) info.findViewById(airDay)).getCurrentTextColor());
		assertEquals("Comedy", ((TextView) ((ViewGroup) info.findViewById(R.id.genreFlipper)).getChildAt(0)).getText().toString());
		ViewGroup actors = (ViewGroup) info.findViewById(R.id.actorsContainer);
		assertEquals(3, actors.getChildCount());
		assertEquals("Gil Marchetti", text(actors.getChildAt(0), R.id.actorName));

		// without premium the IMDb row offers the shop
		assertEquals(series.getString(R.string.awards_via_premium), text(info, R.id.awards));
		info.findViewById(R.id.awards).performClick();
		assertEquals(ShopActivity.class.getName(), shadowOf(series).getNextStartedActivity().getComponent().getClassName());

		ViewPager pager = (ViewPager) series.findViewById(R.id.viewPager);
		info.findViewById(R.id.ratingView).performClick();
		// Clicking the rating moves the pager with a delay, so the looper is idled 300 ms before
		// the page index is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, pager.getCurrentItem());
		View ratings = page(series);
		assertEquals("74%", text(ratings, R.id.score));

		// instantiateItem returns the comments page's fragment without swiping to it.
		final ListView comments = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.listView);
		waitUntil(() -> comments.getAdapter().getCount() == 2); // the header and the show's one comment

		final PlexusManager plexus = PlexusManager.getInstance(mApp);
		// Before the show is added, remove is hidden. The IMDb item is hidden too, because premium
		// is not set in this test.
		assertFalse(shadowOf(series).getOptionsMenu().findItem(R.id.remove).isVisible());
		assertFalse(shadowOf(series).getOptionsMenu().findItem(R.id.menu_imdb).isVisible());
		shadowOf(series).clickMenuItem(R.id.add);
		// Both the watchlist and the menu update after the add, so both are polled.
		waitUntil(() -> plexus.isShowInWatchlist(QUIET_ORBIT) && shadowOf(series).getOptionsMenu().findItem(R.id.remove).isVisible());
		assertTrue(mServer.watchlist("ada").contains(QUIET_ORBIT));
		shadowOf(series).clickMenuItem(R.id.remove);
		waitUntil(() -> !plexus.isShowInWatchlist(QUIET_ORBIT));
		assertFalse(mServer.watchlist("ada").contains(QUIET_ORBIT));

		shadowOf(series).clickMenuItem(R.id.menu_share);
		// The share text carries the show's id as a "series=" query parameter.
		assertTrue(sharedIntent(series).getStringExtra(Intent.EXTRA_TEXT).contains("series=" + QUIET_ORBIT));

		info.findViewById(R.id.seasonsView).performClick();
		Intent seasons = shadowOf(series).getNextStartedActivity();
		assertEquals(NewSeasonsActivity.class.getName(), seasons.getComponent().getClassName());
		// The seasons row opens the seasons screen for this show.
		assertEquals(QUIET_ORBIT, seasons.getLongExtra("seriesId", 0));
	}

	@Test
	public void premiumShowsTheImdbRatingAndAwardsFromOmdb() throws Exception {
		logIn("ada", "ada-pass1");
		// With the tread_lightly pref set, the page shows the rating and award text in place of
		// the shop link.
		Pref.setPrefBoolean("tread_lightly", true);
		NewSeriesActivity series = open(NewSeriesActivity.class, host -> App.startSeriesActivity(host, HARBOR_LIGHTS));
		final View info = page(series);
		waitUntil(() -> info.findViewById(R.id.awards).getVisibility() == View.VISIBLE
				&& text(info, R.id.awards).contains("Golden Globes"));
		assertEquals("Nominated for 2 Golden Globes. 5 wins & 14 nominations.", text(info, R.id.awards));
		assertEquals("8.4", text(info, R.id.imdbRating));
	}

	@Test
	public void seasonScreenShowsTheServersSeenStateAndMarksTheSeasonSeen() throws Exception {
		// logged in, before the sync has stored any watch data on the device
		logIn("ada", "ada-pass1");
		// Opens season 2 of Harbor Lights.
		NewSeasonsActivity seasons = open(NewSeasonsActivity.class, host -> App.startSeasonsActivity(host, HARBOR_LIGHTS, 2));
		final ListView episodes = (ListView) page(seasons).findViewById(R.id.listView);
		// Child 0 is the header. Its count starts with "2" because the server says two season 2
		// episodes are seen, even though no sync has stored them yet.
		waitUntil(() -> episodes.getAdapter() != null && episodes.getChildCount() > 0
				&& text(episodes.getChildAt(0), R.id.no_of_episodes_watched).startsWith("2"));
		assertEquals(7, episodes.getAdapter().getCount()); // the header and six episodes
		// Adapter position 1 is episode 1, and position 3 is episode 3, the first unseen one.
		View first = episodes.getAdapter().getView(1, null, episodes);
		View third = episodes.getAdapter().getView(3, null, episodes);
		assertEquals("Fog Bank", text(first, R.id.episodeTitle));
		// Seen episodes get the green selector and unseen ones the holo selector.
		assertEquals(R.drawable.green_selector, shadowOf(first.findViewById(R.id.watch_episode).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.holo_selector, shadowOf(third.findViewById(R.id.watch_episode).getBackground()).getCreatedFromResId());

		final View header = episodes.getChildAt(0);
		header.findViewById(R.id.markSeasonWatched).performClick();
		// Once every episode is seen, the header's count is replaced by the "watched" text.
		waitUntil(() -> seasons.getString(R.string.watched).equals(text(header, R.id.no_of_episodes_watched)));
		assertTrue(mServer.seen("ada", HARBOR_LIGHTS).containsAll(Arrays.asList("2:1", "2:2", "2:3", "2:4", "2:5", "2:6")));
		assertEquals(6, PlexusManager.getInstance(mApp).getWatchDataFromDisk(HARBOR_LIGHTS).getWatchedCountInSeason(2));
		// The unwatch button appears once the whole season is seen.
		assertEquals(View.VISIBLE, header.findViewById(R.id.markSeasonUnwatched).getVisibility());

		// third was bound before the season was marked, but its click still opens episode 3 of
		// season 2.
		third.findViewById(R.id.episodeClickable).performClick();
		Intent episode = shadowOf(seasons).getNextStartedActivity();
		assertEquals(NewEpisodesActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals(HARBOR_LIGHTS, episode.getLongExtra("seriesId", 0));
		assertEquals(2, episode.getIntExtra("seasonId", 0));
		assertEquals(3, episode.getIntExtra("episodeId", 0));
	}

	@Test
	public void theShowSeasonAndEpisodeScreensComeBackWithTheirPagesAfterARotation() throws Exception {
		logIn("ada", "ada-pass1");
		ActivityController<NewSeriesActivity> series = openControlled(NewSeriesActivity.class, host -> App.startSeriesActivity(host, HARBOR_LIGHTS));
		// Waiting for the first page before recreate means there is state to save.
		page(series.get());
		series.recreate();
		View info = page(series.get());
		assertEquals("Harbor Lights", text(info, R.id.seriesName));
		info.findViewById(R.id.ratingView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, ((ViewPager) series.get().findViewById(R.id.viewPager)).getCurrentItem());

		ActivityController<NewSeasonsActivity> seasons = openControlled(NewSeasonsActivity.class, host -> App.startSeasonsActivity(host, HARBOR_LIGHTS, 2));
		page(seasons.get());
		seasons.recreate();
		final ListView episodes = (ListView) page(seasons.get()).findViewById(R.id.listView);
		// Seven rows are the header and six episodes, as before the rotation.
		waitUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 7);
		assertEquals("Fog Bank", text(episodes.getAdapter().getView(1, null, episodes), R.id.episodeTitle));

		ActivityController<NewEpisodesActivity> episode = openControlled(NewEpisodesActivity.class, host -> App.startEpisodeActivity(host, HARBOR_LIGHTS, 2, 3));
		page(episode.get());
		episode.recreate();
		assertEquals("Breakwater", text(page(episode.get()), R.id.episodeTitle));
	}

	/** The number of colours of the image the view shows, or 0 while it shows none. */
	private static int colours(ImageView view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso hands on loaded images in 200 ms batches
		// Returns 0 until the loader has set a bitmap, which the wait loops use to keep polling.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				colours.add(image.getPixel(x, y));
			}
		}
		return colours.size();
	}

	@Test
	public void episodeScreenShowsTheEpisodeTogglesSeenCountsCommentsAndShares() throws Exception {
		logIn("ada", "ada-pass1");
		Pref.setPrefBoolean(WatchlistUpdateService.PREF_FIRST_PLEXUS_RUN, false);
		runService(WatchlistUpdateService.class, new Intent());
		// With this pref on, the screenshot of an unseen episode is drawn blurred.
		Pref.setPrefBoolean(Pref.BLUR_OUT_UNSEEN, true);
		NewEpisodesActivity episode = open(NewEpisodesActivity.class, host -> App.startEpisodeActivity(host, HARBOR_LIGHTS, 2, 3));
		// The pager is 0-based, so episode 3 sits on page 2.
		assertEquals(2, ((ViewPager) episode.findViewById(R.id.viewPager)).getCurrentItem());
		final View page = page(episode);
		// The comment count shows "-" until the comments load. The seen label must also show the
		// unseen prompt before the toggle is tested.
		waitUntil(() -> !text(page, R.id.textView_commentsCount).equals("-")
				&& text(page, R.id.textView_seen).equals(episode.getString(R.string.seen_this_q)));
		assertEquals("Breakwater", text(page, R.id.episodeTitle));
		assertEquals("The town council votes on the harbor's future.", text(page, R.id.summary));
		Calendar aired = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The episode aired yesterday at 01:00 UTC. The page shows the day in the device's time
		// zone; at UTC-5, for example, that is 20:00 the day before, so the expected day is taken
		// from local.
		aired.set(aired.get(Calendar.YEAR), aired.get(Calendar.MONTH), aired.get(Calendar.DAY_OF_MONTH) - 1, 1, 0, 0);
		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(aired.getTimeInMillis());
		assertEquals(String.valueOf(local.get(Calendar.DAY_OF_MONTH)), text(page, R.id.day_of_month));
		assertEquals("1", text(page, R.id.textView_commentsCount));
		// the served screenshot is a red circle on grey; blurred, its edge blends the two colours
		final ImageView screenCap = (ImageView) page.findViewById(R.id.screenCap);
		// More than the source's two colours means the blur has blended them.
		waitUntil(() -> colours(screenCap) > 2);

		page.findViewById(R.id.seen_this).performClick();
		// Once the episode is seen, the blur is dropped and the image falls back to its two plain
		// colours.
		waitUntil(() -> text(page, R.id.textView_seen).equals(episode.getString(R.string.seen)) && colours(screenCap) == 2);
		assertTrue(mServer.seen("ada", HARBOR_LIGHTS).contains("2:3"));
		// Two episodes of season 2 were seen before, so marking episode 3 brings the stored count
		// to 3.
		assertEquals(3, PlexusManager.getInstance(mApp).getWatchDataFromDisk(HARBOR_LIGHTS).getWatchedCountInSeason(2));

		shadowOf(episode).clickMenuItem(R.id.menu_share);
		// The episode's share text adds its season and episode as "&s=2&e=3".
		assertTrue(sharedIntent(episode).getStringExtra(Intent.EXTRA_TEXT).contains("series=" + HARBOR_LIGHTS + "&s=2&e=3"));
	}

	@Test
	public void storedShowDataKeepsAccentedLettersWhereverTheyFallInTheFile() throws Exception {
		// Each 12-character copy holds two letters that take two bytes in UTF-8, so the 700 copies
		// spread multi-byte letters across many offsets in the 9800 encoded bytes.
		String overview = String.join("", Collections.nCopies(700, "Café crème. "));
		Show show = mApp.getGsonInstance().fromJson("{\"tvdb_id\":" + QUIET_ORBIT + ",\"overview\":\"" + overview + "\"}", Show.class);
		PlexusManager plexus = PlexusManager.getInstance(mApp);
		plexus.saveShowData(show);
		// Reading the show back must give the exact same text, with no accented letter split or
		// replaced.
		assertEquals(overview, plexus.getShowFromDisk(QUIET_ORBIT).getOverview());
	}
}
