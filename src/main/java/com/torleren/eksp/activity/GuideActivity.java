/*
 * Runs an intro made of four full-screen images in a ViewPager, showing the enter button only on
 * the last page. Pressing that button stores guide="1" in the "eksp_sp.ini" preferences, opens
 * MainActivityNew and closes the guide. initViews must run before initPages, because initPages
 * fills the list and wires the pager that initViews creates. The adapter keeps the same list
 * object, so the pages added afterwards are the ones it shows.
 */
package com.torleren.eksp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torleren.eksp.R;
import com.torleren.eksp.utils.ClickDebounceListener;
import com.torleren.eksp.utils.LogUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

	private ViewPager viewPager;
	private ArrayList<View> pages;
	private GuidePagerAdapter adapter;
	private ImageView button;
	private LinearLayout buttonLayout;
	private SharedPreferences prefs;

	/**
	 * The page order and count come from this array, and its last index decides where the enter
	 * button appears.
	 */
	private final static int[] guideImages = {
		R.drawable.eksp_guide_1,
		R.drawable.eksp_guide_2,
		R.drawable.eksp_guide_3,
		R.drawable.eksp_guide_4 };

	LogUtil logger = LogUtil.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_activity_guide);
		prefs = getSharedPreferences("eksp_sp.ini", Context.MODE_APPEND);

		initViews();

		initPages();
		com.torleren.eksp.statusbar.StatusBarHelper.setup(this);
	}

	private void initViews() {
		pages = new ArrayList<View>();
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		adapter = new GuidePagerAdapter(pages);

		button = (ImageView)findViewById(R.id.bt_button);
		buttonLayout = (LinearLayout)findViewById(R.id.ll_button);
		button.setOnClickListener(new ClickDebounceListener() {
			@Override
			public void onSingleClick(View v) {
				// commit writes synchronously, so the flag is stored before the main screen
				// starts.
				prefs.edit().putString("guide", "1").commit();
				startActivity(new Intent(GuideActivity.this, MainActivityNew.class));
				GuideActivity.this.finish();
			}
		});
	}

	private void initPages() {
		android.widget.LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		for (int i=0; i<guideImages.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setImageResource(guideImages[i]);
			pages.add(imageView);
		}
		logger.debug(viewPager);
		logger.debug(adapter);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// With four images the button row is shown only at position 3, and is hidden again
				// when the user pages back.
				if (arg0 == (guideImages.length-1))
					buttonLayout.setVisibility(View.VISIBLE);
				else
					buttonLayout.setVisibility(View.GONE);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	public class GuidePagerAdapter extends PagerAdapter {
		private ArrayList<View> pages;
		public GuidePagerAdapter(ArrayList<View> pages) {
			this.pages = pages;
		}
		@Override
		public int getCount() {
			// A null list reports zero pages rather than throwing.
			return pages != null ? pages.size() : 0;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}
	}
}
