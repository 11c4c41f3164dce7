/*
 * Hosts three order tabs in a CustomViewPager kept in step with a RadioGroup: page 0 is
 * FragmentObligation, page 1 is FragmentDelivered and page 2 is FragmentOrderAll. onCreate binds
 * the header, builds the pager and picks the starting tab from the string extra "from". It also
 * registers finishReceiver so that a "shoppingok" or "shoppingerr" broadcast closes the screen,
 * and onDestroy unregisters it. Swiping checks the matching radio button, and checking a button
 * moves the pager.
 */
package com.torleren.eksp.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MainPagerAdapter;
import com.torleren.eksp.activity.BaseFragment;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseFragment {
    private Context context;
    private ImageView backButton;
    private TextView headText;
    private Fragment obligationFragment;
    private Fragment deliveredFragment;
    private Fragment allFragment;
    private CustomViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private RadioGroup radioGroup;
    private List<Fragment> fragments;
    private Intent intent;
    String fromType;
    LogUtil logger = LogUtil.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_my_order_activity);
        bindViews();
        context = this;
        initHeader();
        initPager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("shoppingok");
        // The same receiver is registered once for each action; the single unregisterReceiver call
        // in onDestroy removes both registrations.
        registerReceiver(finishReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("shoppingerr");
        registerReceiver(finishReceiver, filter1);

    }


    private void bindViews() {
        headText = (TextView) findViewById(R.id.head_text);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        viewPager = (CustomViewPager) findViewById(R.id.myorder_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.order_radio_group);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyOrderActivity.this.finish();
            }
        });

    }

    /**
     * Closes the screen on any broadcast it is registered for, whatever the intent carries.
     */
    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyOrderActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    private void initPager() {
        Intent intent = new Intent();
        intent.setAction("refreshlist");
        // A "refreshlist" broadcast goes out before the tab fragments are created.
        context.sendBroadcast(intent);
        allFragment = new FragmentOrderAll();
        obligationFragment = new FragmentObligation();
        deliveredFragment = new FragmentDelivered();
        // With three pages, a limit of 2 keeps every tab's fragment alive from whichever page is
        // showing.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<Fragment>();
        // This list order fixes page indices 0, 1 and 2, which both listeners below map to radio
        // buttons; changing the order means changing those mappings too.
        fragments.add(obligationFragment);
        fragments.add(deliveredFragment);
        fragments.add(allFragment);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        this.intent = getIntent();
        // A value of "1", "2" or "3" selects page 0, 1 or 2; a missing or other value leaves the
        // pager on its first page, and this code checks no button.
        fromType = this.intent.getStringExtra("from");

        if ("1".equals(fromType)) {
            radioGroup.check(R.id.radio_button_unpayment);
            viewPager.setCurrentItem(0);
        } else if ("2".equals(fromType)) {
            logger.debug("z222222222222222222222222222222222222");
            radioGroup.check(R.id.radio_button_undelivered);
            viewPager.setCurrentItem(1);
        } else if ("3".equals(fromType) ) {
            radioGroup.check(R.id.radio_button_all);
            viewPager.setCurrentItem(2);
        }
        // Attached only after the initial selection, so the checks above do not call back into the
        // pager.
        radioGroup.setOnCheckedChangeListener(new CheckedChangeListener());
    }


    private void initHeader() {
        headText.setText("我的订单");
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.eksp_go_back);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Checking a button fires CheckedChangeListener, which sets the same page again; the
            // cycle ends there because that page is already current.
            switch (index) {
                case 0:
                    radioGroup.check(R.id.radio_button_unpayment);
                    break;
                case 1:
                    radioGroup.check(R.id.radio_button_undelivered);
                    break;
                case 2:
                    radioGroup.check(R.id.radio_button_all);
                    break;

                default:
                    break;
            }
        }
    }

    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            // Ids other than the three tab buttons leave the page where it is.
            if (arg1 == R.id.radio_button_unpayment) {
                viewPager.setCurrentItem(0);
            } else if (arg1 == R.id.radio_button_undelivered) {
                viewPager.setCurrentItem(1);
            } else if (arg1 == R.id.radio_button_all) {
                viewPager.setCurrentItem(2);
            }
        }
    }
}
