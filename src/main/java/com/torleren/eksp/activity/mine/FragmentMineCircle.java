/*
 * Hosts three fragments in a pager, with a radio group as tabs: comment, send and collection on
 * pages 0, 1 and 2. The screen opens on page 1 (send). Tab checks and page changes keep each other
 * in sync, and the back icon closes the activity.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MainPagerAdapter;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的圈子
 */

public class FragmentMineCircle extends FragmentActivity {

	/**
	 * 页面控件
	 */

	private RadioGroup radioGroup;
	private CustomViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	private List<Fragment> fragments;

	LogUtil logger = LogUtil.getInstance();

	private Context context;
	private ImageView backButton;
	private TextView titleText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_fragment_mycircle);
		initViews();
		context = this;
		initTitle();
		initPager();
	}

	private void initViews() {
		viewPager = (CustomViewPager) findViewById(R.id.mycircle_viewpager);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		titleText = (TextView) findViewById(R.id.head_text);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置顶部标题
	 * @description 用户进入我的圈子明确显示我的圈子
	 */
	private void initTitle() {
		titleText.setText("我的圈子");
		backButton.setImageResource(R.drawable.eksp_go_back);
	}

	/**
	 *  加载 我的圈子 发送，评论，收藏 3个fragment
	 *  加载pager
	 */
	private void initPager() {
		// A limit of one page on each side keeps all three fragments loaded while the middle page
		// is shown.
		viewPager.setOffscreenPageLimit(1);//提前预加载fragment
		fragments = new ArrayList<Fragment>();

		fragments.add(new FragmentMineCircleComment());
		fragments.add(new FragmentMineCircleSend());
		fragments.add(new FragmentMineCircleCollection());

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(1);
		// The tab is checked before its listener is attached, so this initial check does not move
		// the pager.
		radioGroup.check(R.id.radio_button_send);

		//添加radio控件的切换事件
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_button_comment) {
					viewPager.setCurrentItem(0);
				} else if (checkedId == R.id.radio_button_send) {
					viewPager.setCurrentItem(1);
				} else if (checkedId == R.id.radio_button_collection) {
					viewPager.setCurrentItem(2);
				}else{
					viewPager.setCurrentItem(0);
				}
			}
		});
	}

	/**
	 * 切换页面时同步选中对应的radio按钮
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int pos) {
			// Checking a tab here fires onCheckedChanged, which selects the page that is already
			// shown.
			switch (pos) {
				case 0:
					radioGroup.check(R.id.radio_button_comment);
					break;
				case 1:
					radioGroup.check(R.id.radio_button_send);
					break;
				case 2:
					radioGroup.check(R.id.radio_button_collection);
			}
		}
	}
}
