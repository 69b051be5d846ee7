/*
 * Main screen shown after login: a three-page ViewPager (watchlist, upcoming, recent) with sliding
 * tabs, a side menu fragment that sits in a drawer on phones, an action-bar search box that
 * filters the watchlist, and a refresh action that restarts WatchlistUpdateService. Setup runs
 * through hooks from NewBaseActivity: initLayout finds the views, initData builds the adapter, and
 * onLoadDone attaches both and adds the menu, first-run prompt and trending fetch. The static
 * sThis fields of this class and the card fragments let listeners, runnables and menu actions
 * reach live instances, and each one may be null. Billing is bound in initOnCreate and unbound in
 * onDestroy. The Facebook helper receives every lifecycle event. A handler runnable measures time
 * per page between onResume and onPause.
 */
package com.lannefen.ui;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.lannefen.App;
import com.lannefen.ChangeLog;
import com.lannefen.Logger;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.api.APIMethod;
import com.lannefen.api.methods.GetTrending;
import com.lannefen.services.SeriesUpdatingReceiver;
import com.lannefen.services.WatchlistUpdateService;
import com.lannefen.ui.activities.CalendarActivity;
import com.lannefen.ui.activities.NewBaseActivity;
import com.lannefen.ui.activities.SearchActivity;
import com.lannefen.ui.dialogs.AnalyticsDialogFragment;
import com.lannefen.ui.fragments.MenuFragment;
import com.lannefen.ui.fragments.cards.RecentCardsFragment;
import com.lannefen.ui.fragments.cards.UpcomingCardsFragment;
import com.lannefen.ui.fragments.cards.WatchlistFragment;
import com.lannefen.ui.pageradapters.MainViewPagerAdapter;
import com.lannefen.ui.settings.SettingsActivity;
import com.lannefen.ui.views.slidingtablayout.SlidingTabLayout;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.SessionTracker;
import com.manuelpeinado.refreshactionitem.ProgressIndicatorType;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;

import java.util.ArrayList;

/**
 * Serves as the tabs' page-change listener, the refresh item's listener and the search box's text
 * watcher, so all of those callbacks below run on this one instance.
 */
public class MainActivity extends NewBaseActivity implements RefreshActionItem.RefreshActionListener,
		ViewPager.OnPageChangeListener, TextWatcher {

	/**
	 * Set only on phones by initDrawerLayout and null on tablets, which is why drawer calls are
	 * guarded by App.isPhone or a null check.
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * Also phone-only; onOptionsItemSelected checks it for null before letting it handle the home
	 * button.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Static handle to the live instance, set in initOnCreate and cleared in onDestroy; the menu
	 * listener and the delayed analytics dialog use it instead of the outer reference.
	 */
	public static MainActivity sThis;
	private MainViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private SlidingTabLayout mIndicator;

	private UiLifecycleHelper fbUiLifecycleHelper;
	private Session mCurrentSession;
	private SessionTracker mSessionTracker;

	/**
	 * Keeps the requested spinner state so onCreateOptionsMenu can apply it when showProgressBar
	 * ran before the menu existed.
	 */
	private boolean isProgressShown;
	private MenuFragment mMenuFragment;
	private SeriesUpdatingReceiver mBroadcastReceiver;
	private RefreshActionItem mRefreshActionItem;

	// ACTION BAR SEARCH
	private boolean mSearchMode;
	/**
	 * Inflated on the first entry into search mode and reused as the action bar custom view after
	 * that.
	 */
	private View mSearchLayout;
	private EditText mSearchBar;
	/**
	 * Latest text from the search box, exposed through getSearchQuery and reset to empty when
	 * search mode is left.
	 */
	private String mSearchQuery;
	/**
	 * Captured in onCreateOptionsMenu; onSearchClicked changes their visibility, so search mode
	 * needs the menu to exist already.
	 */
	private MenuItem mRefreshItem, mSearchItem, mAddItem;

	// for analytics
	public long[] mPagerTimers = new long[3];
	/**
	 * Gates mAnalyticsRunnable: once onPause sets this to false, the runnable stops rescheduling
	 * itself.
	 */
	private boolean isResumed;

	/**
	 * Created once; the null check in initTrending keeps later onLoadDone calls from fetching
	 * again.
	 */
	private GetTrending getTrending;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_main;
	}

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {
		Logger.onCreate(this);
		sThis = this;
		// The Facebook helper is created before the login check so that the lifecycle calls
		// forwarded to it always find an instance, even when the activity finishes right away.
		fbUiLifecycleHelper = new UiLifecycleHelper(this, callback);
		fbUiLifecycleHelper.onCreate(savedInstanceState);
		// When not logged in, billing binding, the watchlist update and the changelog are all
		// skipped because the activity is already finishing.
		if (checkIfLoggedIn()) {
			return;
		}
		bindBillingService();

		initUpdateService();
		final ChangeLog cl = new ChangeLog(this);
		// The changelog dialog appears only when ChangeLog reports a first run and the
		// skip_changelog preference is not set.
		if (cl.isFirstRun()) {
			if (!Pref.getPrefBoolean("skip_changelog"))
				cl.getLogDialog().show();
		}
	}

	/**
	 * 
	 * @return true if the user is not logged in and the login screen was
	 *         started, so initOnCreate() returns early
	 */
	private boolean checkIfLoggedIn() {
		if (!mApp.isLoggedIn()) {
			// finish() removes this activity, so pressing Back on the login screen does not return
			// to the main screen.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void initLayout() {
		// find views
		setTitle(R.string.app_name_upper);
		getActionBar().setIcon(R.drawable.ic_ab);
		// On tablets the home icon is a clickable button without the Up caret; on phones
		// initDrawerLayout turns it into the drawer toggle.
		if (App.isTablet(this)) {
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setHomeButtonEnabled(true);
		}

		if (App.isPhone(this)) {
			initDrawerLayout();
		}

		mIndicator = (SlidingTabLayout) findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		// Every tab gets a white indicator, and the divider colour 0 is fully transparent in ARGB.
		mIndicator.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return Color.WHITE;
			}

			@Override
			public int getDividerColor(int position) {
				return 0;
			}
		});

		mIndicator.setCustomTabView(R.layout.new_tab, R.id.textView);
	}

	@Override
	protected void initData() {
		// The adapter is built once and kept, which lets initViewpager recognise an adapter that
		// is already attached and only notify it.
		if (mAdapter == null) {
			mAdapter = new MainViewPagerAdapter(this, getSupportFragmentManager());
		}
	}

	@Override
	protected void onLoadDone() {
		// handles adapter for view pager, creates and sets it if necessary. if
		// just resuming,
		// will only call notifiyDataSetChanged
		initViewpager();
		// The listener is re-attached on every load; the fragment itself is added only the first
		// time.
		initMenuFragment();
		// May post the analytics opt-out dialog, delayed by one second.
		initFirstRun();

		Logger.onLoadDone(this);

		// The trending fetch starts only once per activity instance.
		initTrending();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only phones have a drawer toggle, so this stays null-safe on tablets.
		if (App.isPhone(this)) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (App.isPhone(this)) {
			// Syncing after restoration makes the drawer indicator match whether the drawer is
			// open.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the Facebook helper so that session flows started from this
		// activity can finish.
		fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		fbUiLifecycleHelper.onResume();
		// A new receiver is registered on every resume and unregistered in onPause, keeping the
		// two calls paired.
		registerBrodcastReceiver();

		// Counts are reset here and sent in onPause, so each set of events covers one resumed
		// period.
		initViewpagerAnalytics(); // reinit

		if (mSearchMode) {
			// if search mode was on when we resume, simulate a search
			// click which toggles it off
			onSearchClicked(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		fbUiLifecycleHelper.onPause();

		// dispatches viewpager analytic events
		dispatchViewpagerTimers();
		unregisterReceiver(mBroadcastReceiver);
		// The spinner is hidden on every pause, whether or not the update service has finished.
		showProgressBar(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbUiLifecycleHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fbUiLifecycleHelper.onDestroy();
		sThis = null;
		killBillingService();
		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		mRefreshItem = menu.findItem(R.id.refresh_button);
		// The refresh item's action view is a RefreshActionItem; registering this activity as its
		// listener routes taps to onRefreshButtonClick.
		mRefreshActionItem = (RefreshActionItem) mRefreshItem.getActionView();
		mRefreshActionItem.setMenuItem(mRefreshItem);
		mRefreshActionItem.setProgressIndicatorType(ProgressIndicatorType.INDETERMINATE);
		mRefreshActionItem.setRefreshActionListener(this);
		// Reapplies the state stored by showProgressBar, because progress may have been requested
		// before the menu was created.
		mRefreshActionItem.showProgress(isProgressShown);

		mAddItem = menu.findItem(R.id.add);
		mSearchItem = menu.findItem(R.id.search);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpem = mDrawerLayout != null;
		if (drawerOpem) {
			mDrawerLayout.isDrawerOpen(3);
		}
		// The checkbox mirrors the stored preference each time the menu is prepared;
		// supportInvalidateOptionsMenu after a toggle makes this run again.
		menu.findItem(R.id.miniCards).setChecked(Pref.getPrefBoolean("watchlist_minicards"));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// On phones the toggle takes home-button taps to open or close the drawer before the
		// switch below is reached.
		if (mDrawerToggle != null) {
			boolean result = mDrawerToggle.onOptionsItemSelected(item);
			if (result) {
				return true;
			}
		}
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.add:
			onSearchActivityNoQuery(null);
			break;
		case R.id.search:
			onSearchClicked(null);
			break;
		case R.id.settings:
			onSettings(null);
			break;
		case R.id.miniCards:
			// Example: with the preference false, newValue is true; without the premium pack a
			// toast appears and nothing is stored, while switching mini cards off is always
			// allowed.
			boolean newValue = !Pref.getPrefBoolean("watchlist_minicards");
			// CHECK IF USER CAN USE MINI CARDS
			if (!Pref.isPremiumPack() && newValue) {
				Toast.makeText(this, R.string.premium_pack_feature, Toast.LENGTH_LONG).show();
				break;
			}
			Pref.setPrefBoolean("watchlist_minicards", newValue);
			this.supportInvalidateOptionsMenu();

			// Each card fragment's static instance may be null if it has not been created, so each
			// is checked before being given the new mode.
			if (WatchlistFragment.sThis != null) {
				WatchlistFragment.sThis.setUseMiniCards(newValue);
			}
			if (RecentCardsFragment.sThis != null) {
				RecentCardsFragment.sThis.setUseMiniCards(newValue);
			}
			if (UpcomingCardsFragment.sThis != null) {
				UpcomingCardsFragment.sThis.setUseMiniCards(newValue);
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public void onSettings(View v) {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);

	}

	/**
	 * shows or hides the progress indicator on the refresh action item
	 */
	public void showProgressBar(boolean show) {
		// Stored even when the action item is still null, so onCreateOptionsMenu can apply it
		// later.
		isProgressShown = show;
		if (mRefreshActionItem != null) {
			mRefreshActionItem.showProgress(show);
		}
	}

	private void initFirstRun() {
		// The analytics prompt is shown only when firstRun is set and analytics_opt_out_popup is
		// not.
		if (!Pref.getPrefBoolean("firstRun")) {
			return;
		}
		if (Pref.getPrefBoolean("analytics_opt_out_popup")) {
			return;
		}
		// FINALLY SHOW ANALYTICS SHTUFF HERE
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					AnalyticsDialogFragment.show(sThis);
				} catch (NullPointerException e) {
					// handle npe incase of quick lifecycle with post runnable
				}
			}
		}, 1000);
	}

	private void initDrawerLayout() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Opening or closing the drawer invalidates the options menu so that onPrepareOptionsMenu
		// runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.open_drawer, /* "open drawer" description for accessibility */
		R.string.close_drawer /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View view) {
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	private void initUpdateService() {
		updateWatchlist();

	}

	private void registerBrodcastReceiver() {
		// Only this action in the default category reaches SeriesUpdatingReceiver, and only while
		// the activity is resumed.
		IntentFilter f1 = new IntentFilter("com.lannefen.intent.action.MESSAGE_PROCESSED");
		f1.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcastReceiver = new SeriesUpdatingReceiver();

		registerReceiver(mBroadcastReceiver, f1);
	}

	private void initMenuFragment() {
		// Each page entry switches the pager to its index (0 watchlist, 1 upcoming, 2 recent) with
		// animation and, on phones, closes the drawer.
		MenuFragment.OnMenuListener menuListener = new MenuFragment.OnMenuListener() {
			@Override
			public void onWatchlist() {
				mViewPager.setCurrentItem(0, true);
				if (App.isPhone(sThis)) {
					mDrawerLayout.closeDrawer(3);
				}

			}

			@Override
			public void onUpcoming() {
				mViewPager.setCurrentItem(1, true);
				if (App.isPhone(sThis)) {
					mDrawerLayout.closeDrawer(3);
				}
			}

			@Override
			public void onRecent() {
				mViewPager.setCurrentItem(2, true);
				if (App.isPhone(sThis)) {
					mDrawerLayout.closeDrawer(3);
				}
			}

			@Override
			public void onLogin() {
				startActivity(new Intent(sThis, LoginActivity.class));
				if (App.isPhone(sThis)) {
					mDrawerLayout.closeDrawer(3);
				}
			}

			@Override
			public void onLogout() {
				// Logout clears the stored credentials, marks the user logged out, sets firstSync
				// to true, notifies mPlexusManager, then finishes and opens the login screen.
				Pref.setPrefString("username", "");
				Pref.setPrefString("password", "");
				Pref.setPrefBoolean("logged_in", false);
				Pref.setPrefBoolean("firstSync", true);
				mPlexusManager.onLogout();
				finish();
				startActivity(new Intent(sThis, LoginActivity.class));
			}

			@Override
			public void onCollectionImport() {
				Toast.makeText(MainActivity.this, R.string.collection_disabled, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCalendar() {
				startActivity(new Intent(sThis, CalendarActivity.class));
			}

			@Override
			public void onShop() {
				startActivity(new Intent(sThis, ShopActivity.class));
			}
		};

		if (mMenuFragment == null) {
			// this happens only once, when the app is first created
			MenuFragment menuFragment = new MenuFragment();

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(R.id.menuRoot, menuFragment);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
			mMenuFragment = menuFragment;
		}
		// Set even when the fragment already exists, so its callbacks point at the listener built
		// for this load.
		mMenuFragment.setOnMenuListener(menuListener);
	}

	private void initViewpager() {
		// An adapter that is not yet attached gets full setup: all pages are kept alive through an
		// offscreen limit of count minus one (three pages gives 2), the tabs are bound, and the
		// saved default page is shown without animation. Otherwise only the data is refreshed.
		if (mViewPager.getAdapter() != mAdapter) {
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
			mIndicator.setViewPager(mViewPager);
			int defaultPage = Pref.getDefaultPage();
			mViewPager.setCurrentItem(defaultPage, false);
			// The listener is set on the indicator, which receives the pager's page changes and
			// passes them to onPageSelected.
			mIndicator.setOnPageChangeListener(this);

		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefreshButtonClick(RefreshActionItem sender) {
		updateWatchlist();
	}

	/**
	 * Any running update service is stopped before it is started again, so a refresh restarts the
	 * work; the finally block starts it even if stopService throws.
	 */
	private void updateWatchlist() {
		Intent msgIntent = new Intent(this, WatchlistUpdateService.class);
		try {
			stopService(msgIntent);

		} catch (Exception e) {
			Logger.l(e);

		} finally {

			// show progress on the refresh button while the update
			// service runs
			showProgressBar(true);
			startService(msgIntent);
		}

	}

	/**
	 * shows or hides the notice that the database is upgrading
	 */
	public void showUpgradingDatabase(boolean show) {
		// Toggles the upgrade notice between VISIBLE and GONE, so it takes no layout space while
		// hidden.
		findViewById(R.id.upgradingDb).setVisibility(show?View.VISIBLE:View.GONE);
	}

	/**
	 * Forces all three card fragments and the menu to reload; each fragment's static sThis must be
	 * non-null when this runs.
	 */
	public void refreshFragments() {
		WatchlistFragment.sThis.initData(true);
		UpcomingCardsFragment.sThis.initData(true);
		RecentCardsFragment.sThis.initData(true);
		mMenuFragment.refreshFragment();
	}

	/**
	 * Billing binder: set when the service connects, cleared when it disconnects; initBilling runs
	 * only from onServiceConnected.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			initBilling();
		}
	};
	/**
	 * Guards unbinding so onDestroy unbinds only after bindService was called; it stays false when
	 * initOnCreate returned early for login.
	 */
	private boolean mBillingBinded;

	private void bindBillingService() {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the bind intent resolve only to the Play Store's billing
		// service.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		mBillingBinded = true;
	}

	private void killBillingService() {
		if (!mBillingBinded || mServiceConn == null)
			return;
		unbindService(mServiceConn);
		mBillingBinded = false;
	}

	private void initBilling() {
		ArrayList<String> skuList = new ArrayList<String>();
		String tread_lightly = "feature_pack";
		skuList.add(tread_lightly);

		// Nothing is queried when the premium pack is already recorded.
		if (Pref.isPremiumPack()) {
			return;
		}

		// check owned purchases for the feature pack
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle ownedItems;
				try {
					ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

					int response = ownedItems.getInt("RESPONSE_CODE");
					// A response code of 0 means success in the billing API; any other code leaves
					// the preferences unchanged.
					if (response == 0) {
						ArrayList<String> ownedSkus = ownedItems
								.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						ArrayList<String> purchaseDataList = ownedItems
								.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
						String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

						// An empty owned list sets tread_lightly to false, and finding
						// feature_pack sets it to true; if other SKUs are owned but not
						// feature_pack, the flag keeps its value.
						if (ownedSkus.size() == 0) {
							Pref.setPrefBoolean("tread_lightly", false);

						}
						for (int i = 0; i < ownedSkus.size(); ++i) {
							if (ownedSkus.get(i).contentEquals("feature_pack")) {
								// enable threadd lightly on this device as part
								// of
								// feature pack
								if (!Pref.getPrefBoolean("tread_lightly")) {
									Pref.setPrefBoolean("tread_lightly", true);
								}
							}
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/* ACTION BAR SEARCH */
	public void onSearchClicked(View v) {
		// Each call flips the mode, so this one method both opens and closes the search box;
		// onResume, onBackPressed, the menu item and onSearchRequested all rely on this toggle.
		mSearchMode = !mSearchMode;
		getActionBar().setDisplayShowCustomEnabled(mSearchMode);
		// initialize view if no use has been made yet
		if (mSearchMode) {
			// Search filters the watchlist, so the pager jumps to page 0.
			mViewPager.setCurrentItem(0, true);
			if (mSearchLayout == null) {
				mSearchLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_search, null);
				getActionBar().setCustomView(mSearchLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			}

			// The watcher sends edits to afterTextChanged, and the keyboard's search action opens
			// SearchActivity with the typed query.
			mSearchBar = (EditText) mSearchLayout.findViewById(R.id.editText_searchBar);
			mSearchBar.addTextChangedListener(this);
			mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						onSearchActivityQuery();
						return true;
					}

					return false;
				}
			});

			mRefreshItem.setVisible(false);
			mSearchItem.setVisible(false);
			// While searching, refresh and search are hidden and add is forced into the action
			// bar; leaving search mode restores all three.
			mAddItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			mSearchBar.requestFocus();
			mApp.showKeyboard();
		} else {
			// Clearing the text also fires afterTextChanged, which stores the empty string and
			// reloads the watchlist before the explicit reload below.
			mSearchBar.setText("");
			mSearchQuery = "";
			mApp.hideKeyboard(mSearchBar);

			mRefreshItem.setVisible(true);
			mSearchItem.setVisible(true);
			mAddItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			WatchlistFragment.sThis.initData(true);
		}
	}

	/* ANALYTICS */
	private Runnable mAnalyticsRunnable = new Runnable() {
		@Override
		public void run() {
			if (isResumed) {
				if (mViewPager != null) {
					// Runs every 100 ms while resumed and adds 100 to the current page's slot, so
					// the slots approximate milliseconds per page; for example, 30 ticks on page 1
					// give 3000.
					mPagerTimers[mViewPager.getCurrentItem()] += 100;
				}
				mHandler.postDelayed(this, 100);
			}
		}
	};

	private void initViewpagerAnalytics() {
		// A fresh array on each resume restarts the counts from zero.
		mPagerTimers = new long[3];
		mHandler.post(mAnalyticsRunnable);
	}

	private void dispatchViewpagerTimers() {
		String category = "UX";
		// One event per page is sent, with slot 0 reported as Watchlist, 1 as Upcoming and 2 as
		// Recent.
		mApp.trackEvent(category, "Main Page Stats", "Watchlist", mPagerTimers[0]);
		mApp.trackEvent(category, "Main Page Stats", "Upcoming", mPagerTimers[1]);
		mApp.trackEvent(category, "Main Page Stats", "Recent", mPagerTimers[2]);

	}

	private void initTrending() {
		if (getTrending == null) {
			getTrending = new GetTrending(mApp);
			// The completion handler posts the fragment update to mHandler and skips it when the
			// watchlist fragment does not exist.
			getTrending.setOnLoadDone(new APIMethod.OnDone() {
				@Override
				public void onDone() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (WatchlistFragment.sThis != null) {
								WatchlistFragment.sThis.initTrending();
							}
						}
					});
				}
			});

			new Thread(new Runnable() {
				@Override
				public void run() {
					getTrending.call();
				}
			}).start();
		}
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	// if viewpager is clicked and change with swipe, update actionbar selected
	// item
	@Override
	public void onPageScrolled(int i, float v, int i2) {
	}

	@Override
	public void onPageSelected(int i) {
		// Keeps the action bar's list navigation selection in step with the pager when that
		// navigation mode is active.
		if (getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			getActionBar().setSelectedNavigationItem(i);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	/* DEFAULT PLATFORM SEARCH */
	@Override
	public boolean onSearchRequested() {
		// The platform search request opens the in-bar search box instead of the system dialog;
		// returning true marks it handled.
		onSearchClicked(null);
		return true;

	}

	public boolean shouldUseMiniCards() {
		return Pref.getPrefBoolean("watchlist_minicards");
	}

	/* CUSTOM SEARCH SYSTEM */
	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Every edit stores the text before reloading the watchlist, including an edit that
		// empties the box.
		String query = editable.toString();
		mSearchQuery = query;
		WatchlistFragment.sThis.initData(true);

		if (TextUtils.isEmpty(query)) {
			return;
		}
	}

	public boolean isSearchMode() {
		return mSearchMode;
	}

	/**
	 * returns the current query typed in the action bar search box
	 */
	public String getSearchQuery() {
		return mSearchQuery;
	}

	@Override
	public void onBackPressed() {
		// Back first closes search mode and only leaves the activity when search is not active.
		if (isSearchMode()) {
			onSearchClicked(null);
		} else {
			super.onBackPressed();
		}
	}

	public void onSearchActivityQuery() {
		Intent searchIntent = new Intent(this, SearchActivity.class);
		// The current search text goes under the "query" extra; it is empty after search mode was
		// closed.
		searchIntent.putExtra("query", getSearchQuery());

		startActivity(searchIntent);
	}

	public void onSearchActivityNoQuery(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
		// The tracked label is "actionbar" when no view is passed, as from the add menu item, and
		// "menu" when a view is passed.
		if(v == null) {
			mApp.trackEvent("UI Action", "search", "actionbar", 0L);
		} else {
			mApp.trackEvent("UI Action", "search", "menu", 0L);
		}
	}

	/* FACEBOOK SESSION */
	final Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Keeps the most recently opened Facebook session; callbacks for other states change
			// nothing.
			if (state.isOpened()) {
				mCurrentSession = session;
			}
		}
	};

}
