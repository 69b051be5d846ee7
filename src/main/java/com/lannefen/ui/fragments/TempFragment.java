/*
 * Placeholder fragment that sets a layout, then switches straight from the progress view to the
 * content without loading anything. sThis points to the live instance between onCreate and
 * onDestroy, so other code can call updateDisplay on it.
 */
package com.lannefen.ui.fragments;

import android.os.Bundle;
import android.widget.GridView;

import com.lannefen.R;

public class TempFragment extends BaseProgressFragment {

    private GridView mGridView;

    public static TempFragment sThis;

    public static BaseProgressFragment newInstance() {
        TempFragment f = new TempFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TempFragment.sThis = this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_temp);
        setContentShown(false);
        initLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so code that checks sThis for null does not reach a destroyed fragment.
        sThis = null;
    }

    public void updateDisplay() {
        initData();
    }

    private void initLayout() {
        initData();
    }

    private void initData() {
        onLoadDone();
    }

    private void onLoadDone() {
        // Any exception from setContentShown is ignored without logging.
        try {
            setContentShown(true);

        } catch (Exception e) {
        }
    }

    @Override
    public void scrollToTop() {
    }

}
