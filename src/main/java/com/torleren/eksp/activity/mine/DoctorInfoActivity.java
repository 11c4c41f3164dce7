/*
 * Hosts two pages in a CustomViewPager, a doctor list and a my-doctor fragment, with the header's
 * radio buttons acting as tabs. Checking a radio button selects a page, and selecting a page
 * checks the matching button, which keeps the two in step. The middle button is hidden, so only
 * two tabs appear. initViews must run before setupLabels, because it looks up the views that
 * setupLabels labels.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MainPagerAdapter;
import com.torleren.eksp.activity.BaseFragment;
import com.torleren.eksp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class DoctorInfoActivity extends BaseFragment {
	private Context context;
	private CustomViewPager viewPager;
	private List<Fragment> fragments;
	private RadioGroup radioGroup;
	RadioButton doctorListRadio;
	RadioButton hiddenRadio;
	RadioButton exchangeRadio;
	private MainPagerAdapter adapter;
	private ImageView backButton ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_mydoctor);
		initViews();

		context = this;
		initPager();
		setupLabels ();
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.head_left_btn);
		doctorListRadio = (RadioButton) findViewById(R.id.head_radio_button_week);;
		hiddenRadio = (RadioButton) findViewById(R.id.head_radio_button_month);;
		exchangeRadio= (RadioButton) findViewById(R.id.head_radio_button_history);;

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initPager() {
		viewPager = (CustomViewPager) findViewById(R.id.doctor_viewpager);
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragmentDoctorList());
		fragments.add(new FragmentMyDoctor());
		adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// The first page is chosen and its button checked before the checked-change listener is
		// attached, so this initial check does not pass through the listener.
		viewPager.setCurrentItem(0);
		radioGroup = (RadioGroup) findViewById(R.id.head_radio_group);
		radioGroup.check(R.id.head_radio_button_week);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The "week" button shows page 0 and the "history" button page 1; any other id,
				// including the hidden middle button, falls back to page 0.
				if(checkedId == R.id.head_radio_button_week){
					viewPager.setCurrentItem(0);
				} else if(checkedId == R.id.head_radio_button_history){
					viewPager.setCurrentItem(1);
				}else {
					viewPager.setCurrentItem(0);
				}
			}
		});
	}
	private void setupLabels () {

		backButton.setImageResource(R.drawable.eksp_go_back);
		doctorListRadio.setText("医生列表");

		// Hiding the middle button leaves two visible tabs, one for each of the two pages.
		hiddenRadio.setVisibility(View.GONE);
		exchangeRadio.setText("医患交流");
	}
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 0 checks the "week" button and every other page checks the "history" button, so
			// the tabs follow swipes.
			if(arg0 == 0){
				radioGroup.check(R.id.head_radio_button_week);
			}else{
				radioGroup.check(R.id.head_radio_button_history);
			}

		}
	}
}
