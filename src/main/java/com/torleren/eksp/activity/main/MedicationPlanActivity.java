/*
 * A BaseFragment subclass that acts as a screen (setContentView, finish, onKeyDown) and hosts two
 * plan pages in a CustomViewPager: page 0 holds MedicationPlanFragmentLeft and page 1 holds
 * MedicationPlanFragmentRight. Tab taps and page swipes both go through selectTab, which moves the
 * pager, restyles the two tab headers and shows the header's right button only on page 1, where it
 * opens the right fragment's add menu. Leaving through the back button or the back key calls
 * rightFragment.saveIfChanged before finish, and an "addBoxOk" broadcast closes the screen. The
 * page shown first depends on whether the current user has saved plans.
 */
package com.torleren.eksp.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseFragment;
import com.torleren.eksp.adapter.MainPagerAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.dao.EkspDao;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MedicationPlanActivity extends BaseFragment {
	/**
	 * Tab text colors: gray for the unselected tab, cyan for the selected one.
	 */
	private static final int colorGray = Color.rgb(122, 122, 122);
	private static final int colorCyan = Color.rgb(79, 233, 221);
	Drawable beforeFocusIcon;
	Drawable beforeNormalIcon;
	Drawable tempFocusIcon;
	Drawable tempNormalIcon;
	Drawable bottomLineFocused;

	private Context context;
	private ImageView headLeftButton;
	private Button headRightButton;
	private TextView headTitle;
	private CustomViewPager viewPager;
	private LinearLayout leftTab;
	private LinearLayout rightTab;
	private RelativeLayout planLayout;
	private TextView leftTabText;
	private TextView rightTabText;


	private List<Fragment> fragments;
	private MainPagerAdapter pagerAdapter;
	MedicationPlanFragmentLeft leftFragment;
	MedicationPlanFragmentRight rightFragment;

	private EkspDao dbHelper;
	LogUtil log = LogUtil.getDefault();
	View guideView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_medicationplan_fragment);
		bindViews();
		context = this;
		dbHelper = new EkspDao(context);
		beforeFocusIcon = getResources().getDrawable(
				R.drawable.eksp_radio_before_focus);
		// setCompoundDrawables draws each icon using the bounds it already has, so without these
		// setBounds calls the tab icons would have zero size.
		beforeFocusIcon.setBounds(0, 0, beforeFocusIcon.getMinimumWidth(),
				beforeFocusIcon.getMinimumHeight());
		beforeNormalIcon = getResources().getDrawable(
				R.drawable.eksp_radio_before_normal);
		beforeNormalIcon.setBounds(0, 0, beforeNormalIcon.getMinimumWidth(),
				beforeNormalIcon.getMinimumHeight());
		tempFocusIcon = getResources().getDrawable(
				R.drawable.eksp_radio_temp_focus);
		tempFocusIcon.setBounds(0, 0, tempFocusIcon.getMinimumWidth(),
				tempFocusIcon.getMinimumHeight());
		tempNormalIcon = getResources().getDrawable(
				R.drawable.eksp_radio_temp_normal);
		tempNormalIcon.setBounds(0, 0, tempNormalIcon.getMinimumWidth(),
				tempNormalIcon.getMinimumHeight());
		bottomLineFocused = getResources().getDrawable(
				R.drawable.eksp_select_radiobutton_bottomline_focused);
		// Must follow the creation of dbHelper, because initViewPager queries it to choose the
		// first page.
		initViewPager();
		headLeftButton.setImageResource(R.drawable.eksp_go_back);
		// The receiver stays registered for the life of the screen and is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("addBoxOk");
		registerReceiver(finishReceiver, filter);
	}

	private void bindViews() {
		headLeftButton = (ImageView) findViewById(R.id.head_left_btn);
		headRightButton = (Button) findViewById(R.id.head_right_btn);
		headTitle = (TextView) findViewById(R.id.head_text);
		leftTab = (LinearLayout) findViewById(R.id.ll_left);
		rightTab = (LinearLayout) findViewById(R.id.ll_right);
		planLayout = (RelativeLayout) findViewById(R.id.medicationplan);


		leftTabText = (TextView) findViewById(R.id.tv_left);
		rightTabText = (TextView) findViewById(R.id.tv_right);
		headLeftButton.setOnClickListener(new TabClickListener());
		leftTab.setOnClickListener(new TabClickListener());
		rightTab.setOnClickListener(new TabClickListener());
		headRightButton.setOnClickListener(new TabClickListener());
	}

	/**
	 * Closes the screen on any "addBoxOk" broadcast; unlike goBack, this path does not call
	 * saveIfChanged.
	 */
	protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	/**
	 * An index of 0 selects the left page; any other value selects the right page. Each branch
	 * sets the pager item, the header button's visibility, and the text color, icon and underline
	 * of both tabs.
	 */
	private void selectTab(Integer currentItem) {
		if (currentItem == 0) {
			viewPager.setCurrentItem(0);
			headRightButton.setVisibility(View.GONE);
			leftTabText.setTextColor(colorCyan);
			rightTabText.setTextColor(colorGray);
			leftTabText.setCompoundDrawables(beforeFocusIcon, null, null, null);
			rightTabText.setCompoundDrawables(tempNormalIcon, null, null, null);
			leftTab.setBackground(bottomLineFocused);
			rightTab.setBackground(null);

		} else {
			viewPager.setCurrentItem(1);
			headRightButton.setVisibility(View.VISIBLE);
			leftTabText.setTextColor(colorGray);
			rightTabText.setTextColor(colorCyan);
			leftTabText.setCompoundDrawables(beforeNormalIcon, null, null, null);
			rightTabText
					.setCompoundDrawables(tempFocusIcon, null, null, null);
			leftTab.setBackground(null);

			rightTab.setBackground(bottomLineFocused);
			// Queued on the UI thread instead of run inline. SHOW_PLAN_GUIDE defaults to true and
			// is stored as false after the first showing, so later visits to page 1 skip the
			// guide.
			headRightButton.post(new Runnable() {
				@Override
				public void run() {
					if (Share.getBoolean(ShareKeys.SHOW_PLAN_GUIDE, true)) {
						showGuide();
						Share.putBoolean(ShareKeys.SHOW_PLAN_GUIDE, false);
					}
				}
			});

		}

	}

	/**
	 * Counts the guide showings in this instance; showGuide adds the overlay only while the count
	 * is 0.
	 */
	int guideShownCount = 0;

	private void showGuide() {
		if (guideShownCount == 0) {
			guideShownCount++;
			// Inflated with no parent and then added on top of planLayout; tapping the overlay
			// removes it again.
			guideView = LayoutInflater.from(context).inflate(R.layout.eksp_layer_guideview1, null, false);
			planLayout.addView(guideView);
			guideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					planLayout.removeView(guideView);
				}
			});
		}
	}

	/**
	 * Routes the header back button, the two tabs and the header right button by view id.
	 */
	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.head_left_btn:
					goBack();
					break;
				case R.id.ll_left:
					selectTab(0);
					break;
				case R.id.ll_right:
					selectTab(1);
					break;
				case R.id.head_right_btn:
					// rightFragment is created in initViewPager during onCreate; this button is
					// visible only while page 1 is selected.
					rightFragment.showAddMenu();
					break;
			}

		}
	}

	/**
	 * Builds the two fragments in page order and picks the first page. The user id comes from the
	 * USER_INFO object in Share, or "0" when none is stored. If getMedicinesPlanSync returns no
	 * plans for that id, the pager opens on page 1; otherwise it opens on page 0.
	 */
	private void initViewPager() {
		viewPager = (CustomViewPager) findViewById(R.id.vp_ware);
		// With only two pages, a limit of 1 keeps both fragments alive while either page is shown.
		viewPager.setOffscreenPageLimit(1);
		fragments = new ArrayList<Fragment>();
		leftFragment = new MedicationPlanFragmentLeft();
		rightFragment = new MedicationPlanFragmentRight();
		fragments.add(leftFragment);
		fragments.add(rightFragment);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		String currentId = userInfo != null ? userInfo.getId() : "0";
		if (dbHelper.getMedicinesPlanSync(currentId).size() == 0) {
			viewPager.setCurrentItem(1);
		}else {
			viewPager.setCurrentItem(0);
		}

	}

	/**
	 * Passes page selections from swipes to selectTab, so the tab headers always match the visible
	 * page.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == 0) {
				selectTab(0);
			} else if (arg0 == 1) {
				selectTab(1);
			}
		}

		@Override
		public void onPageScrollStateChanged(int i) {

		}


	}

	private void goBack(){
		// Right-page edits are saved before the screen finishes.
		rightFragment.saveIfChanged();
		finish();
	}
	/**
	 * Only the first back-key event (repeat count 0) is consumed and routed to goBack; repeats
	 * from a held key and all other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
