/*
 * Feeds the wizard's ViewPager a fixed list of layouts, each shown by a PageFragment created from
 * its layout id.
 */
package com.lannefen.ui.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannefen.R;

/**
 * The wizard's pages: the welcome page, whose buttons call WizardActivity's onLoginTrakt and
 * onSkipLogin from the layout, then the guide.
 */
public class WizardPagerAdapter extends FragmentPagerAdapter {

    /**
     * Order here is page order; getCount is the array length.
     */
    private static final int[] PAGES = {R.layout.fragment_welcome, R.layout.guide_1};

    public WizardPagerAdapter(FragmentActivity activity, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be within PAGES.
        return PageFragment.newInstance(PAGES[position]);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    /**
     * A page showing one layout, inflated with the activity's context so that the layout's
     * onClick handlers reach WizardActivity.
     */
    public static class PageFragment extends Fragment {
        /**
         * Bundle key for the layout resource id.
         */
        private static final String ARG_LAYOUT = "layout";

        /**
         * The layout id goes into the arguments, which the fragment manager keeps when it
         * recreates the fragment, instead of a field.
         */
        static PageFragment newInstance(int layout) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_LAYOUT, layout);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view itself.
            return inflater.inflate(getArguments().getInt(ARG_LAYOUT), container, false);
        }
    }
}
