/*
 * Shows four counts from mDBAdapter: shows, episodes, unwatched aired episodes and upcoming
 * premieres. Each is formatted and written to its TextView once in onCreate and is not refreshed
 * while the screen stays open.
 */
package com.lannefen.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lannefen.R;

import java.text.NumberFormat;

public class StatsActivity extends BaseActivity {

	@Override
	protected int getLayoutRes() { return R.layout.activity_stats; }

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		initLayout();
	}
		
	private void initLayout() {
		// Uses the default locale's grouping, so 12345 shows as 12,345 in an English locale.
		NumberFormat nf = NumberFormat.getNumberInstance();
		
		String numShows;
		String numEps;
		String numEpsUnwatched;
		String numPremieres;
		
		// populate shows txt
		numShows = nf.format(mDBAdapter.getShowCount());
		
		// populate premieres txt
		numPremieres = nf.format(mDBAdapter.getUpcomingPremieres().size());
		
		// populate eps txt
		numEps = nf.format(mDBAdapter.getEpisodeCount());
		
		// populate unwatched eps txt
		numEpsUnwatched = nf.format(mDBAdapter.getUnwatchedAiredEpisodesCount(-1));
		
		((TextView)findViewById(R.id.no_of_shows)).setText(numShows);
		((TextView)findViewById(R.id.no_of_episodes)).setText(numEps);
		((TextView)findViewById(R.id.no_of_episodes_unwatched)).setText(numEpsUnwatched);
		((TextView)findViewById(R.id.no_of_premieres)).setText(numPremieres);
	}

}
