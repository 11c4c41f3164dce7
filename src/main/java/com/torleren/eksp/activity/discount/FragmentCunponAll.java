/*
 * Shows the user's coupons in a pull-to-refresh list and opens a detail screen for a tapped
 * coupon. Creating the view shows a loading dialog and sends the first request. Pulling down sets
 * refreshing and reloads the list, while pulling up clears refreshing and asks for rows after the
 * last loaded order number. Every reply arrives on responseHandler, which reads the shared
 * refreshing flag to decide whether to replace or extend discounts, so the flag must be set before
 * requestCoupons is called.
 */
package com.torleren.eksp.activity.discount;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.CouponAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Discount_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCunponAll extends Fragment {

	private PullToRefreshListView listView;
	private TextView emptyText;//没有数据时显示;

	private CouponAdapter adapter;
	/**
	 * Backing list handed to CouponAdapter; it is changed in place and never reassigned, so the
	 * adapter sees every change.
	 */
	private List<Discount_Entity> discounts = new ArrayList<Discount_Entity>();

	Dialog loadingDialog;

	/**
	 * Before each load-more request this is overwritten from the last coupon's order number, so
	 * the 1 set on refresh is never sent.
	 */
	private Integer minId = 0;//加载更多时传给服务器的序号
	private Context context;
	/**
	 * Starts false, so the first load takes the append path; with discounts still empty, that
	 * request carries no minid.
	 */
	private Boolean refreshing;
	private UserInfo userInfo;

	LogUtil logger = LogUtil.getInstance();

	private boolean initialized = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.eksp_fragment_cunpon,
				container, false);
		context = getActivity();
		refreshing = false;
		// Must be read before loadData, because requestCoupons sends userInfo.getId() as uid.
		this.userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		// Views are bound before the request so the handler can always call
		// listView.onRefreshComplete.
		initView(contentView);
		loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
		loadingDialog.show();
		loadData();
		this.initialized = true;
		return contentView;
	}

	private void initView(View view) {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.cunpon_listview);
		emptyText = (TextView) view.findViewById(R.id.cunpon_null_text);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.cunpon_listview);
		// BOTH turns on pull-down refresh at the top and pull-up loading at the bottom; the proxy
		// flags below choose the footer (false, true) or the header (true, false) labels.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			/**
			 * 下拉刷新
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
				refreshing = true;
				requestCoupons();
			}

			/**
			 * 上拉加载
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
				refreshing = false;
				requestCoupons();
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				Intent intent = new Intent();
				// Row positions run one ahead of discounts, so tapping position 1 opens
				// discounts.get(0); only the coupon id is passed on.
				intent.putExtra("id", discounts.get(position - 1).getId());
				intent.setClass(context, MyCunponDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loadData() {
		requestCoupons();
	}

	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed on every message, success or error; only onCreateView shows the dialog.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
				case 1:
					// A what of 1 carries the response text in obj, parsed as JSON with a status
					// string and an info array.
					String result = msg.obj.toString();
					try {
						if (refreshing) {
							minId = 1;
							JSONObject object = new JSONObject(result);
							String statusString = object.getString("status");
							// Only status "1" replaces the list; any other status keeps the old
							// rows and shows a not-found toast.
							if ("1".equals(statusString)) {
								JSONArray jsonArrayAll = object
										.getJSONArray("info");
								// Cleared before parsing, so an exception partway through leaves
								// only the rows parsed so far.
								discounts.clear();
								for (int i = 0; i < jsonArrayAll.length(); i++) {
									Discount_Entity coupon = new Gson().fromJson(jsonArrayAll
											.getJSONObject(i).toString(),
											Discount_Entity.class);
									discounts.add(coupon);
								}

								// The adapter is built once around the same list; later refreshes
								// rebind it and notify.
								if (adapter == null) {
									adapter = new CouponAdapter(
									discounts, context);
								}
								listView.getRefreshableView().setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								ToastHelper.getInstance(context).show("没有找到相关信息");
							}

						} else {
							JSONObject object = new JSONObject(result);
							String statusString = object.getString("status");
							if ("1".equals(statusString)) {
								JSONArray jsonArrayOne = object
										.getJSONArray("info");
								List<Discount_Entity> temp = new ArrayList<Discount_Entity>();
								for (int i = 0; i < jsonArrayOne.length(); i++) {
									Discount_Entity coupon = new Gson().fromJson(
											jsonArrayOne.getJSONObject(i).toString(),
											Discount_Entity.class);
									temp.add(coupon);
								}

								// Entries equal to newly received ones are removed first, so each
								// received coupon ends up once at the tail, with equality as
								// Discount_Entity.equals defines it. With 20 rows and 10 new ones,
								// 2 of them matching, the list ends with 28.
								discounts.removeAll(temp);
								discounts.addAll(temp);
								// On the first load the adapter is created and set here; later
								// pages only notify. A status other than "1" in this branch shows
								// nothing.
								if (adapter == null) {
									adapter = new CouponAdapter(
											discounts, context);
									listView.getRefreshableView()
											.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}

						}
					} catch (Exception e) {
						// Any JSON or Gson error lands here; rows already added stay in the list.
						ToastHelper.getInstance(context).show("解析数据失败");
						e.printStackTrace();
					}
					break;
				// Each HttpClientUtil error code maps to its own toast; other what values show
				// nothing.
				case HttpClientUtil.APP_HTTP_ERRO:
					ToastHelper.getInstance(context).show("服务器异常");
					break;
				case HttpClientUtil.APP_HTTP_NET:
					ToastHelper.getInstance(context).show("网络不稳定,请重试");
					break;
				case HttpClientUtil.APP_HTTP_TIMEOUT:
					ToastHelper.getInstance(context).show("访问服务器超时,请重试");
					break;
				case HttpClientUtil.APP_HTTP_NO_ADDRESS:
					ToastHelper.getInstance(context).show("您输入的域名地址有误");
					break;
			}
			// Runs after every message, so the pull header or footer always stops spinning.
			listView.onRefreshComplete();
		}
	};

	private void requestCoupons() {
		Map<String, String> params = new HashMap<String, String>();

		// 加载更多时传入已加载的最后一条的序号
		params.put("uid", userInfo.getId());
		// minid is sent only for a pull-up with rows loaded. A refresh or an empty list asks for
		// the first page. If the last coupon's order number is "37", minid=37 is sent.
		if (!refreshing&&discounts.size()!=0) {
			this.minId = Integer.valueOf(discounts.get(discounts.size()-1).getOrdernumber());
			params.put("minid", this.minId + "");
		}

		String url = "http://service.example//app/getMyCoupon.ashx";
		// The GET runs asynchronously, and its outcome is posted to responseHandler.
		HttpClientUtil.getInstance().asyncRequest(1, url, params,
				HttpClientUtil.HttpMethod.GET, responseHandler);
	}

}
