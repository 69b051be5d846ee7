/*
 * Runs a series search screen: each text change filters a cached trending list locally, and
 * pressing search or Enter sends the query to SearchSeries on a worker thread. Both paths end on
 * the main thread through mHandler, where getOnSearchDoneRunnable fills the grid's ShowAdapter
 * from mResults. A series set through setSelectedSeriesID skips the network call and is shown
 * alone, for one search. The loading view's tag keeps the last query so onRetry can resend it, and
 * the ignoreNextQuery flag stops the text change made by that retry from also starting a local
 * filter.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lannefen.App;
import com.lannefen.DBAdapter;
import com.lannefen.R;
import com.lannefen.apibase.APIMethod;
import com.lannefen.apibase.methods.SearchSeries;
import com.lannefen.objects.Series;
import com.lannefen.ui.baseadapters.ShowAdapter;
import com.lannefen.ui.popups.SeriesPopup;
import com.lannefen.ui.views.appmsg.AppMsg;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements TextView.OnEditorActionListener, View.OnKeyListener, APIMethod.OnDone, APIMethod.OnNetworkError, TextWatcher, ShowAdapter.IShowClick {

	private App mApp;
	private DBAdapter mDB;
	private LayoutInflater mInflater;
	private Handler mHandler = new Handler();
	private FragmentActivity mActivity;
	private ShowAdapter mAdapter;
	private EditText mEditText;
	private GridView mGridView;
	private String mQuery;
	private View fragment;
	private View mLoading;

	private View mClear;

	private ArrayList<Series> mResults;

	private SearchSeries mSearchAPI;

	private View mNoConnection;

	/**
	 * One-shot flag: when set, the next afterTextChanged skips the local trending filter and
	 * clears the flag.
	 */
	private boolean ignoreNextQuery;

	/**
	 * Series shown by the next search instead of querying the network; onDone consumes it.
	 */
	private Series selectedSeries;

	/**
	 * Trending series from App under the "trending" key, filtered locally as the user types; when
	 * null, every filter yields an empty list.
	 */
	private ArrayList<Series> mTrending;

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy; the grid
	 * adapter gets it as its click interface.
	 */
	public static SearchFragment sThis;

	public SearchFragment() {
	}


	public static Fragment newInstance() {
		SearchFragment fragment = new SearchFragment();
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = App.getInstance(getActivity());
		mDB = mApp.getDBAdapter();
		mActivity = getActivity();
		sThis = this;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		// Inflated without a parent; the root is kept because initLayout finds every view through
		// it and the series popup uses it.
		fragment = inflater.inflate(R.layout.fragment_search, null);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are wired here because onCreateView has already inflated fragment by this point.
		initLayout();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sThis = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		mApp.hideKeyboard(mEditText);
	}


	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		boolean handled = false;
		// The event may be null, and then only actionId decides; a hardware Enter counts only on
		// key up, so one press does not search on both down and up.
		boolean physicalKeyboardEnterPressed = ((event != null ? event.getKeyCode() == KeyEvent.KEYCODE_ENTER : false) && (event != null ? event.getAction() == KeyEvent.ACTION_UP : false));
		if (actionId == EditorInfo.IME_ACTION_SEARCH || physicalKeyboardEnterPressed) {
			onSearch(null);
			mApp.trackEvent("ui_action", "search_series_keyboard_enter", textView.getText().toString(), 0L);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == mEditText) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				onSearch(null);
			}
		}
		// Returning false leaves the key to the view's default handling.
		return false;
	}

	@Override
	public void onNetworkNotAvailable() {
		showNoConnection();
	}

	@Override
	public void onConnectionError() {
		showNoConnection();
	}

	@Override
	public void onServiceError(final String message) {
		// The error callbacks may arrive on the thread running mSearchAPI.call(), so the alert and
		// the view change are posted to the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AppMsg.makeText(mActivity, message, AppMsg.STYLE_ALERT).show();
			}
		});
		showNoConnection();
	}

	private void showNoConnection() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mNoConnection.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onDone() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A preselected series wins over network results; the search results are used
				// only when no series is preselected.
				if (getSelectedSeries(false) != null) {
					/* A preselected series is shown as the only result */
					mResults = new ArrayList<Series>();
					// Passing true clears the selection, so the next search goes to the network.
					mResults.add(getSelectedSeries(true));
				} else if (mSearchAPI != null) {
					mResults = mSearchAPI.getSearchResults();
				}
				// Runs inline because this code is already on the main thread.
				getOnSearchDoneRunnable(true).run();
			}
		});
	}

	private void initLayout() {
		mGridView = (GridView) fragment.findViewById(R.id.gridView);
		mNoConnection = fragment.findViewById(R.id.noConnection);
		mClear = fragment.findViewById(R.id.clear);
		mEditText = (EditText) fragment.findViewById(R.id.search);
		mEditText.setOnEditorActionListener(this);
		mEditText.setOnKeyListener(this);
		// Plain text input whose action key is set to search, which reaches onEditorAction as
		// IME_ACTION_SEARCH.
		mEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.addTextChangedListener(this);

		mLoading = fragment.findViewById(R.id.loading);

		initData();

	}


	private void initData() {
		mTrending = (ArrayList<Series>) mApp.getObject("trending");
	}

	public void onRetry(View v) {
		// The setText below fires afterTextChanged; the flag makes that one change skip the local
		// filter, so only the resent query fills the grid.
		ignoreNextQuery();
		// The tag holds the last query that onSearch started.
		mQuery = (String) mLoading.getTag();
		mEditText.setText(mQuery);
		onSearch(null);
	}


	public void onClear(View v) {
		// Emptying the text makes afterTextChanged list every trending series, since every name
		// contains the empty string.
		mEditText.setText("");
		onSearch(null);
	}

	private void ignoreNextQuery() {
		ignoreNextQuery = true;
	}


	public void onSearch(View view) {
		// mEditText is null until initLayout has run; in that case the activity is finished
		// instead.
		if (mEditText != null) {
			String value = App.getValue(mEditText.getText().toString());
			// Only a call that passes a view, from the search button, is tracked here; Enter from
			// the soft keyboard is tracked in onEditorAction.
			if (view != null && mEditText != null && mApp != null) {
				mApp.trackEvent("ui_action", "search_series_button", value, 0L);
			}
			mQuery = value;
			if (!App.isEmpty(mQuery)) {
				mNoConnection.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
				// Stored so onRetry can resend this query after a failure.
				mLoading.setTag(mQuery);
				mApp.hideKeyboard(mEditText);
				// A preselected series skips the network; onDone shows it as the only result.
				if (getSelectedSeries(false) != null) {
					onDone();
				} else {
					mSearchAPI = new SearchSeries(mApp, mQuery);
					mSearchAPI.setOnLoadDone(this);
					mSearchAPI.setOnNetworkError(this);
					// The network call runs off the main thread; results come back through onDone
					// or the error callbacks registered just above.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							mSearchAPI.call();
						}
					});
					thread.start();
				}
			}
		} else {
			try {
				getActivity().finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	private Runnable getOnSearchDoneRunnable(final boolean showFullCard) {
		return new Runnable() {
			@Override
			public void run() {
				// The adapter is created on the first result and reused; later results only
				// replace its items. This must run on the main thread, as every caller here
				// ensures.
				if (mAdapter == null) {
					mAdapter = new ShowAdapter(mActivity, mResults);
					mGridView.setAdapter(mAdapter);
					mAdapter.setShowClickInterface(sThis);
				} else {
					mAdapter.setItems(mResults);
				}
				mGridView.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
			}
		};
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
	@Override
	public void afterTextChanged(final Editable editable) {
		final String text = editable.toString();
		if (!ignoreNextQuery) {
			// Filter the trending series locally by name
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// A new list is built on the worker thread and handed over only after the
					// post.
					final ArrayList<Series> results = new ArrayList<Series>();
					if (mTrending != null) {
						for (int i = 0; i < mTrending.size(); i++) {
							Series series = mTrending.get(i);
							// Case-insensitive substring match: typing "ar" keeps a series named
							// "Arrow".
							if (series.getSeriesName().toLowerCase().contains(text.toLowerCase())) {
								results.add(series);
							}
						}
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Only the filter for the text currently entered is shown.
							if (text.equals(mEditText.getText().toString())) {
								mResults = results;
								getOnSearchDoneRunnable(false).run();
							}
						}
					});
				}
			});
			thread.start();
		} else {
			// The flag is true in this branch, so this sets it back to false.
			ignoreNextQuery = !ignoreNextQuery;
		}
		// The clear button is visible only while there is text.
		if (App.isEmpty(text)) {
			mClear.setVisibility(View.GONE);
		} else {
			mClear.setVisibility(View.VISIBLE);
		}
	}

	public void setSelectedSeriesID(Series id) {
		selectedSeries = id;
	}

	/**
	 * Returns the preselected series; with reset true it also clears it, so a selection serves one
	 * search.
	 */
	public Series getSelectedSeries(boolean reset) {
		Series retVal = this.selectedSeries;
		if (reset) {
			selectedSeries = null;
		}
		return retVal;
	}
	@Override
	public void onClick(Series series) {
		try {
			// The popup is anchored to the fragment's root view; any failure is printed, not
			// thrown.
			final SeriesPopup popup = new SeriesPopup(mActivity, series, fragment);
			popup.setAnimationStyle(R.style.AnimationPopup);
			popup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
