/*
 * Hosts the records screen: a pager with week, month and history-plan pages under a three-button
 * radio header that stays in step with it. setupViews builds the pages and the adapter, then wires
 * each control to drive the other. Picking a radio button moves the pager, and a page change
 * checks the matching button. The page order (0 week, 1 month, 2 history) must match both
 * listeners. onResume passes a resume to each attached page so that the page reloads its data.
 */
package com.torleren.eksp.activity.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MainPagerAdapter;
import com.torleren.eksp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragmentRecord extends Fragment {

    private CustomViewPager viewPager;
    private RadioGroup radioGroup;
    private ImageView backButton;
    private List<Fragment> fragments;
    private MainPagerAdapter pagerAdapter;
    private View rootView;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.eksp_fragment_record, container,
                false);
        context = this.getActivity();
        setupViews();
        return rootView;

    }

    private void setupViews() {
        viewPager = (CustomViewPager) rootView.findViewById(R.id.record_viewpager);
        // A limit of 2 keeps all three pages alive from any position. On page 0, for example,
        // pages 1 and 2 are both within reach, so switching tabs does not recreate a page.
        viewPager.setOffscreenPageLimit(2);

        fragments = new ArrayList<Fragment>();
        fragments.add(new FragmentRecordWeek());
        fragments.add(new FragmentRecordMonth());
        fragments.add(new FragmentHistoryPlan());

        pagerAdapter = new MainPagerAdapter(getFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Page 0 is shown first, matching the week button that is checked below.
        viewPager.setCurrentItem(0);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.head_radio_group);
        backButton = (ImageView) rootView.findViewById(R.id.head_left_btn);
        backButton.setImageResource(R.drawable.eksp_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                // The back button does not pop anything itself. It only sends a broadcast with
                // this action through the activity context.
                intent.setAction("finishEMBOX");
                context.sendBroadcast(intent);
            }
        });

        // This check runs before the change listener is attached, so the initial selection does
        // not move the pager.
        radioGroup.check(R.id.head_radio_button_week);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.head_radio_button_week) {
                            viewPager.setCurrentItem(0);
                        } else if (checkedId == R.id.head_radio_button_month) {
                            viewPager.setCurrentItem(1);
                        } else if (checkedId == R.id.head_radio_button_history) {
                            viewPager.setCurrentItem(2);
                        } else {
                            // Any other id falls back to the week page.
                            viewPager.setCurrentItem(0);
                        }

                    }

                });

    }

    /**
     * MainActivityNew calls this when the records tab is shown again: the pages reload too.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only pages that are already attached are resumed. Calling onResume directly reruns each
        // page's refresh: the week page returns to today, the month page rebuilds its graph, and
        // the history page rebuilds its list.
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                fragment.onResume();
            }
        }
    }

    /**
     * 为ViewPager提供的页面改变监听接口，实现滑动ViewPager的同时能够对RadioGroup的选择
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * 当ViewPager滑动的同时联动RadioGroup
         */
        @Override
        public void onPageSelected(int arg0) {
            // Checking a button that is already checked does not fire the radio listener again, so
            // the two-way sync between pager and header stops after one round. Positions other
            // than 0 to 2 leave the header unchanged.
            switch (arg0) {
                case 0:
                    radioGroup.check(R.id.head_radio_button_week);
                    break;
                case 1:
                    radioGroup.check(R.id.head_radio_button_month);
                    break;
                case 2:
                    radioGroup.check(R.id.head_radio_button_history);
                    break;
            }
        }

    }
}
