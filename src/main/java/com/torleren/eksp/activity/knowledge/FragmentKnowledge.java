/*
 * Shows knowledge categories as a scrollable row of tabs, each paired with a content page in a
 * ViewPager. Creating the view resets the tab and page lists and requests the category list. The
 * reply handler adds one tab and one page per category, installs the pager adapter and selects the
 * first tab. Tab clicks and page swipes both go through selectTab, which keeps the highlight, the
 * pager position and the tab strip scroll in sync. The search button opens FindKnowledgeActivity.
 */
package com.torleren.eksp.activity.knowledge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.KnowleDage_Entity;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.KnowledgeTabView;
import com.torleren.eksp.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentKnowledge extends Fragment {

	private HorizontalScrollView tabScroll;
	private LinearLayout tabBar;
	private Context context;
	private View selectedTab;
	private Dialog loadingDialog;
	LogUtil logger = LogUtil.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eksp_fragment_knowledge,
				container, false);
		bindViews(view);
		// These lists are fields and outlive a recreated view, so they are cleared here to keep
		// stale tabs from the previous view out of the index mapping.
		tabViews.clear();
		pageViews.clear();
		selectedTab = null;
		context = getActivity();
		viewCreated = true;
		requestTypes();
		initTitleBar(view);
		return view;
	}
	private TextView foundButton;
	private void bindViews(View view) {
		tabScroll = (HorizontalScrollView) view.findViewById(R.id.tab_scroll);
		tabBar = (LinearLayout) view.findViewById(R.id.tab_bar);
		contentPager = (ViewPager) view.findViewById(R.id.tab_content_pager);
		foundButton = (TextView) view.findViewById(R.id.found);
		foundButton.setOnClickListener(new FoundClickListener());
	}

	private void requestTypes() {
		// Dismissed by responseHandler when any reply code arrives.
		loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
		loadingDialog.show();
		HttpClientUtil.getInstance().asyncRequest(1,
				"http://api.example//app/CourseTypeList.ashx", null, HttpClientUtil.HttpMethod.GET, responseHandler);
	}

	/***
	 * 添加一级目录 tab
	 */
	private void addTab(KnowleDage_Entity type) {
		// The inflater is created lazily on first use and reused for the tab views.
		if(inflater == null){ 
			inflater = LayoutInflater.from(context);
		}
		// Each page is added to pageViews in the same step as its tab is added to tabViews, which
		// keeps index i of both lists pointing to the same category.
		KnowledgeTabView knowledgeTabView = new KnowledgeTabView(LayoutInflater.from(context), context, type.getId());
		pageViews.add(knowledgeTabView.getView());
		View view = inflater.inflate(R.layout.eksp_gridview_tool, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_name);
		tabViews.add(view);
		// The id is 1-based, while the tag set below is the 0-based pager index. For the first tab
		// the id is 1 and the tag is 0.
		view.setId(tabViews.size());
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		textView.setText(type.getTitle());
		view.setTag(tabViews.size() - 1);
		view.setOnClickListener(new TabClickListener());
		view.setBackgroundResource(R.drawable.eksp_tab_normal_shape);
		tabBar.addView(view);
	}

	/**
	 * 选中主题tab
	 */
	private void selectTab(View tab) {

		// Resets the previous tab's background before highlighting the new one, so only one tab
		// looks selected.
		if (selectedTab != null) {
			selectedTab.setBackgroundResource(R.drawable.eksp_tab_normal_shape);
		}
		selectedTab = tab;
		selectedTab.setBackgroundResource(R.drawable.eksp_tab_selected_shape);
		contentPager.setCurrentItem((Integer) selectedTab.getTag(), true);
		int left = tab.getLeft();
		int right = tab.getRight();
		int scrollX = tabScroll.getScrollX();
		int scrollRight = scrollX + tabScroll.getWidth();
		// Scrolls the strip just enough to show the tab. With scrollX 100 and width 300 the
		// visible range is 100 to 400; a tab spanning 350 to 450 scrolls by 50, and one starting
		// at 60 scrolls to 60.
		if (left < scrollX) {
			tabScroll.scrollTo(left, 0);
		} else if (right > scrollRight) {
			tabScroll.scrollBy(right - scrollRight, 0);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(View view) {
		// Created once and reused, then re-bound to each newly inflated view.
		if (titleBar == null) {
			titleBar = new TitleBar();
		}
		titleBar.init(view);
		titleBar.setTitle("知识");
	}

	private boolean viewCreated = false;

	private TitleBar titleBar = null;
	private LayoutInflater inflater = null;
	/**
	 * Parallel to pageViews: the same index in both lists refers to one category.
	 */
	private ArrayList<View> tabViews = new ArrayList<View>();
	private ViewPager contentPager = null;
	private List<View> pageViews = new ArrayList<View>();

	class TabClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			selectTab(v);
		}
	};

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab strip in step when the user swipes pages instead of tapping tabs.
			selectTab(tabViews.get(position));
		}
	};

	/**
	 * viewpaper 适配器
	 */
	class TabPagerAdapter extends PagerAdapter {
		
		public TabPagerAdapter() {
		}
		
		
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so nothing about the pages is restored by the pager.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			switch (msg.what) {
			case 1:
				String resultjson = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(resultjson);
					// Tabs are built only when status is the string "1"; any other status adds no
					// tabs and shows no message.
					if ("1".equals(json.getString("status"))) {
						JSONArray types = json.getJSONArray("info");
						for (int i = 0; i < types.length(); i++) {
							KnowleDage_Entity type = new KnowleDage_Entity();
							type.setId(types.getJSONObject(i).getString("id"));
							type.setTitle(types.getJSONObject(i).getString("type"));
							addTab(type);
						}
						// The adapter is set only after every tab and page has been added, because
						// getCount reads pageViews.size().
						contentPager.setAdapter(new TabPagerAdapter());
						contentPager.setOnPageChangeListener(new PageChangeListener());
						// Highlights the first tab, moves the pager to page 0 and scrolls the
						// strip to it.
						selectTab(tabViews.get(0));
					}
				} catch (Exception e) {
					ToastHelper.getInstance(context).show("数据解析异常");
					e.printStackTrace();
				}
				break;
			case HttpClientUtil.APP_HTTP_NO_ADDRESS:
				ToastHelper.getInstance(context).show("您输入的域名地址有误");
				break;
			case HttpClientUtil.APP_HTTP_NET:
				ToastHelper.getInstance(context).show("网络不稳定,请重试");
				break;
			case HttpClientUtil.APP_HTTP_TIMEOUT:
				ToastHelper.getInstance(context).show("访问服务器超时,请重试");
				break;
			case HttpClientUtil.APP_HTTP_ERRO:
				ToastHelper.getInstance(context).show("服务器异常");
				break;
			default:
				break;
			}
		}
	};
	private class FoundClickListener implements View.OnClickListener {

		@Override
		public void onClick(View source) {
			int viewId = source.getId();
			// The listener is attached only to the search button, so this check matches its single
			// source.
			if (viewId == R.id.found) {
				Intent intent = new Intent();
				intent.setClass(context,
						FindKnowledgeActivity.class);
				startActivity(intent);
			}
		}
	}
}
