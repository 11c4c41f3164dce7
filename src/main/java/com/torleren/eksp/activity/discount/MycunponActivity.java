/*
 * Builds a two-page coupon screen, with all coupons on page 0 and used coupons on page 1, inside a
 * ViewPager driven by MainPagerAdapter. A RadioGroup of tabs and the pager keep each other in
 * step. PageChangeSync checks the tab for the page the user swipes to, and TabCheckListener moves
 * the pager to the page for the tab that was tapped. The class extends BaseFragment yet calls
 * setContentView and getSupportFragmentManager.
 */
package com.torleren.eksp.activity.discount;

import android.content.Context;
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
import com.torleren.eksp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券页面
 *
 **/
public class MycunponActivity extends BaseFragment {


	private Context context;

	private TextView headText;
	private ImageView headBackBtn;
	
	// 全部与已使用的优惠券fragment
	Fragment allFragment;
	Fragment usedFragment;
	
	private RadioGroup tabGroup;
	private CustomViewPager viewPager;

	/**
	 * Order sets page indexes: allFragment is page 0 and usedFragment is page 1. Both listeners
	 * depend on this.
	 */
	private List<Fragment> fragments;
	private MainPagerAdapter pagerAdapter;
	private Boolean firstInto=true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.eksp_activity_mycunpon);

		initViews();
		context =this;

		setHeadView();
		setPagerView();

	}



	/** 初始化控件 **/
	private void initViews() {

		headText = (TextView) findViewById(R.id.head_text);

		headBackBtn = (ImageView) findViewById(R.id.head_left_btn);
		tabGroup = (RadioGroup)findViewById(R.id.cunpon_radio_group);
		viewPager = (CustomViewPager)findViewById(R.id.mycunpon_viewpager);

		headBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				finish();
			}

		});

	}

	/**  设置数据适配器*/
	private void setPagerView() {

		allFragment = new FragmentCunponAll();
		usedFragment = new FragmentCunponUsed();

		// 保存view到内存
		viewPager.setOffscreenPageLimit(2);

		// 载入所有的界面
		fragments = new ArrayList<Fragment>();
		fragments.add(allFragment);
		fragments.add(usedFragment);

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeSync());

		// 设置默认
		tabGroup.check(R.id.radio_button_all);
		// 事件
		tabGroup.setOnCheckedChangeListener(new TabCheckListener());
	}


	/**
	 *
	 * 顶部设置
	 *******************************************************************************/

	private void setHeadView() {
		headText.setText("我的优惠券");
		headBackBtn.setVisibility(View.VISIBLE);
		headBackBtn.setImageResource(R.drawable.eksp_go_back);

	}

	/**
	 *
	 * Pager设置事件
	 *******************************************************************************/

	// 当切换时，同步切换标题
	private class PageChangeSync implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {



		}

		@Override
		public void onPageSelected(int position) {
			// 切换标签
			switch (position) {
			case 0: // 全部
				// Checking a tab fires TabCheckListener, which calls setCurrentItem with the page
				// already shown. RadioGroup also skips re-checking an already-checked id, so the
				// two listeners do not loop.
				tabGroup.check(R.id.radio_button_all);
				break;
			case 1: // 已使用
				tabGroup.check(R.id.radio_button_used);
				break;
			}

		}
	}

	// 选中标签时切换到对应页面
	private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId==R.id.radio_button_all){
				// Any other checked id leaves the page unchanged.
				viewPager.setCurrentItem(0);
			}else if (checkedId==R.id.radio_button_used){
				viewPager.setCurrentItem(1);

			}


		}
	}
}
