/*
 * Runs a paged wizard: a ViewPager filled by WizardPagerAdapter, with a StepPagerStrip kept in
 * step in both directions. Tapping a strip step moves the pager, and each page selection moves the
 * strip and relabels the menu's skip item. Choosing that item calls onFinishWizard, which sets the
 * "firstrun" preference and closes the activity.
 */
package com.lannefen.ui.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import co.juliansuarez.libwizardpager.wizard.ui.StepPagerStrip;

import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.ui.BaseActivity;
import com.lannefen.ui.ShopActivity;

public class WizardActivity extends BaseActivity {
    /**
     * Static reference to the latest created instance, set in onCreate and never cleared here.
     */
    public static WizardActivity sThis;

    private ViewPager mPager;
    private WizardPagerAdapter mPagerAdapter;
    private StepPagerStrip mStepPagerStrip;
    private boolean mConsumePageSelectedEvent;
    /**
     * Stays null until onCreateOptionsMenu runs, so page selections before then leave the title
     * alone.
     */
    private MenuItem mSkip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sThis = this;

        mPager = (ViewPager) findViewById(R.id.pager);
        mStepPagerStrip = (StepPagerStrip) findViewById(R.id.strip);

        mPagerAdapter = new WizardPagerAdapter(this, getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip.setPageCount(mPagerAdapter.getCount());
        mStepPagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // Clamps a strip tap to the last page; with 4 pages, a tap at 5 becomes 3. The
                // equality check then skips re-selecting the page already shown.
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mSkip != null) {
                    // With 4 pages, position 3 shows "done" and positions 0 to 2 show "skip".
                    if (position == (mPagerAdapter.getCount() - 1)) {
                        mSkip.setTitle(R.string.done);
                    } else {
                        mSkip.setTitle(R.string.skip);
                    }
                }
                mStepPagerStrip.setCurrentPage(position);
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_wizard, menu);
        mSkip = menu.findItem(R.id.skip);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The skip item counts as handled; any other item gets the base class's result.
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.skip:
                onFinishWizard();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_wizard;
    }

    public void onSkipLogin(View v) {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    public void onLoginTrakt(View v) {
        Intent i = new Intent(this, ShopActivity.class);
        i.putExtra("ondone", 2);
        startActivity(i);
    }

    public void onFinishWizard() {
        // Stores the flag before finish so it is saved when the wizard closes.
        Pref.setPrefBoolean("firstrun", true);

        finish();;
    }

}
