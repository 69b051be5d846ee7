/*
 * Shows a show's rating summary: the score, the loved, hated and vote texts, and a bar graph
 * comparing the loved and hated counts. initLayout binds the views, reading the show from the
 * arguments when the system rebuilt the fragment, and onLoadDone fills them and builds the graph,
 * so it relies on initLayout having run first.
 */
package com.lannefen.ui.fragments.series;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.lannefen.R;
import com.lannefen.types.Show;
import com.lannefen.ui.fragments.BaseFragmentNew;
import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.util.ArrayList;

public class SeriesRatingsFragment extends BaseFragmentNew implements
		View.OnClickListener {
	private Show mSeries;
	private TextView mLoved;
	private TextView mHated;
	private TextView mVotes;
	private TextView mScore;
	private PieGraph pieGraph;
	private BarGraph barGraph;

	public SeriesRatingsFragment() {
	}

	public SeriesRatingsFragment(Show series) {
		this.mSeries = series;
		setShowArgument(series);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_series_ratings;
	}

	public void onClick(View v) {
	}

	protected void initLayout() {
		// A null series means the no-arg constructor was used, so the show stored by
		// setShowArgument is read back from the arguments.
		if (mSeries == null) {
			mSeries = getShowArgument();
		}
		barGraph = (BarGraph)getView().findViewById(R.id.barGraph);
		this.mScore = ((TextView) getView().findViewById(R.id.score));
		this.mLoved = ((TextView) getView().findViewById(R.id.loved));
		this.mHated = ((TextView) getView().findViewById(R.id.hated));
		this.mVotes = ((TextView) getView().findViewById(R.id.votes));
	}

	protected void onLoadDone() {
		// The getters' values go straight into the views, and the graph is built last, from the
		// same show.
		this.mScore.setText(this.mSeries.getRating());
		this.mLoved.setText(this.mSeries.getLoved());
		this.mHated.setText(this.mSeries.getHated());
		this.mVotes.setText(this.mSeries.getVotes());
		initGraph();
	}

	/**
	 * Sets a ring thickness of 3 dp converted to pixels and removes old slices first, so repeated
	 * calls do not stack. It then adds a loved slice and a hated slice, coloured the same as the
	 * bars.
	 */
	private void initPieChart() {
		Resources r = this.mApp.getResources();
		this.pieGraph.setThickness(this.mApp.dpiToPixels(3));
		this.pieGraph.removeSlices();

		PieSlice slice = new PieSlice();
		slice.setColor(r.getColor(R.color.pie_chart_loved));
		slice.setValue(this.mSeries.getLovedCount());

		pieGraph.addSlice(slice);
		slice = new PieSlice();

		slice.setColor(r.getColor(R.color.pie_chart_hated));
		slice.setValue(this.mSeries.getHatedCount());

		this.pieGraph.addSlice(slice);
	}

	protected void initData() {
	}

	private void initGraph() {
		// Two bars, always in the order Loved then Hated, using the pie colours. The values are
		// drawn without bar labels because setShowBarText is false.
		ArrayList<Bar> points = new ArrayList<Bar>();
		Bar d = new Bar();
		d.setValue(this.mSeries.getLovedCount());
		d.setColor(this.getResources().getColor(R.color.pie_chart_loved));
		d.setName("Loved");
		Bar d2 = new Bar();
		d2.setValue(this.mSeries.getHatedCount());
		d2.setColor(this.getResources().getColor(R.color.pie_chart_hated));
		d2.setName("Hated");

		points.add(d);
		points.add(d2);

		barGraph.setBars(points);
		barGraph.setShowBarText(false);
	}
}
