/*
 * Shows the signed-in user's orders as a pull-to-refresh list in which every order row offers pay
 * and cancel buttons and nests a list of that order's goods. A pull-down calls loadOrders, which
 * posts the user id, refills the shared orders list from the JSON reply and rebuilds the adapters.
 * Row taps and the pay button open OrderDetailDisposeActivity with the order and a from value of
 * 1. The cancel button runs cancelOrder, which shows progressDialog, posts the cancel request and
 * on success reloads the list. onCreateView must run first, since the listeners use the bound
 * views, context and imageOptions.
 */
package com.torleren.eksp.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Order_Info_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshScrollView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.CommonAdapter;
import com.torleren.eksp.view.NestFullListView;
import com.torleren.eksp.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FragmentObligation extends Fragment {

	private PullToRefreshScrollView refreshScrollView;
	private NestFullListView orderListView;
	/**
	 * Holds the orders of the last successful load and is the same list handed to the row adapter;
	 * the click listeners index it by row position, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<Order_Info_Entity> orders = new ArrayList<Order_Info_Entity>();
	private Context context;
	/**
	 * Built in onCreateView; goods images show the launcher drawable both while loading and when
	 * loading fails.
	 */
	private ImageOptions imageOptions;
	/**
	 * Set only by cancelOrder and null until the first cancel, which is why every other caller
	 * checks it before dismissing.
	 */
	Dialog progressDialog;
	LogUtil logger = LogUtil.getInstance();
	private boolean dataLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.eksp_fragment_my_order, container, false);
		bindViews(view);
		context = getActivity();
		imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.eksp_ic_launcher)
				.setFailureDrawableId(R.drawable.eksp_ic_launcher).build();
		setupListeners();
		return view;
	}

	private void bindViews(View view) {
		refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.order_listview);
		orderListView = (NestFullListView) view.findViewById(R.id.nestFullListView);
	}

	private void setupListeners() {
		// Only pull-down from the top is enabled, and that gesture is what starts loadOrders.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The refreshing state is switched on here, before the refresh listener below is attached.
		refreshScrollView.setRefreshing(true);
		refreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		refreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
		refreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

				String label = CommonUtil.getCurrentDateTime();
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadOrders();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = CommonUtil.getCurrentDateTime();
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			}

		});
		orderListView.setOnItemClickListener(new NestFullListView.OnNestItemClickListener() {
			@Override
			public void onItemClick(NestFullListView parent, View view, int position) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The position comes from the outer adapter built over orders, so it indexes the
				// same entry the tapped row displays.
				bundle.putSerializable("order", orders.get(position));
				// The detail screen receives 1 from this tab; the all-orders tab sends 3 to the
				// same screen.
				bundle.putInt("from", 1);
				logger.debug(orders.get(position).toString());
				intent.putExtras(bundle);
				intent.setClass(context, OrderDetailDisposeActivity.class);
				context.startActivity(intent);
			}

		});
	}

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the Integer row position that bindItem put on the button; unboxing throws
			// if a view without that tag reaches this listener.
			int position = (int) view.getTag();
			logger.debug(orders.get(position).getId());
			cancelOrder(orders.get(position).getId());
		}
	};
	/**
	 * Does the same as a row tap, so paying goes through the detail screen rather than through a
	 * request sent from this fragment.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int position = (int) view.getTag();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", orders.get(position));
			bundle.putInt("from", 1);
			logger.debug(orders.get(position).toString());
			intent.putExtras(bundle);
			intent.setClass(context, OrderDetailDisposeActivity.class);
			context.startActivity(intent);
		}
	};

	private void loadOrders() {
		logger.debug("1221111111111111111111111111111111");
		// Reads the user stored under ShareKeys.USER_INFO; if none is stored, getId throws here
		// before any request is sent.
		UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userInfo.getId());
		RequestParams requestParams = new RequestParams("http://shop.example//app/shop_order_list_dfu.ashx");
		requestParams.addQueryStringParameter("userid", userInfo.getId());
		// xUtils calls these callbacks on the main thread, and onFinished follows success, error
		// or cancellation alike.
		x.http().post(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastHelper.getInstance(context).show("加载订单失败");
				logger.error(arg0);
			}

			@Override
			public void onFinished() {
				// When this load was started by a successful cancel, progressDialog is the cancel
				// dialog; it stays null if no cancel has run yet.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Ends the pull-to-refresh indicator whatever the outcome, so the list never stays
				// stuck in its refreshing state.
				refreshScrollView.onRefreshComplete();
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// With status "1" and an info array of two objects, two orders are built and
					// shown; any other status removes the rows, while a reply without a status key
					// makes getString throw into the catch below.
					if ("1".equals(jsonObject.getString("status"))) {
						JSONArray array = jsonObject.getJSONArray("info");
						// Cleared before parsing, so if an element fails to parse, the catch runs
						// with orders holding only the elements before it.
						orders.clear();
						for (int index = 0; index < array.length(); index++) {
							Order_Info_Entity order = new Order_Info_Entity();
							Gson gson = new Gson();
							// Gson maps each element's fields onto a new Order_Info_Entity,
							// replacing the one constructed just above.
							order = gson.fromJson(array.getJSONObject(index).toString(), Order_Info_Entity.class);
							orders.add(order);
						}
						logger.debug(orderListView);
						// A fresh adapter is set on each successful load; an empty info array
						// instead removes the existing row views.
						if (orders.size() != 0) {
							orderListView.setAdapter(new CommonAdapter<Order_Info_Entity>(R.layout.eksp_item_order,
									orders) {

								@Override
								public void bindItem( int position, Order_Info_Entity item,
										ViewHolder holder) {

									holder.setText(R.id.tv_order_number, item.getOrder_no());
									// For an order amount of 25.5 the label reads 共：25.5元.
									holder.setText(R.id.tv_order_price, "共：" + item.getOrder_amount() + "元");
									// Rows in this tab show only pay and cancel; btn_order_sh
									// stays hidden.
									holder.getView(R.id.btn_order_sh).setVisibility(View.GONE);
									holder.getView(R.id.btn_order_pay).setVisibility(View.VISIBLE);
									holder.getView(R.id.btn_order_cancel).setVisibility(View.VISIBLE);
									// The row position goes into both button tags so the two
									// shared listeners can look up which order was tapped.
									holder.getView(R.id.btn_order_cancel).setTag(position);
									holder.getView(R.id.btn_order_cancel)
											.setOnClickListener(cancelClickListener);
									holder.getView(R.id.btn_order_pay).setTag(position);
									holder.getView(R.id.btn_order_pay)
											.setOnClickListener(payClickListener);
									((NestFullListView) holder.getView(R.id.parent_lv))
											.setAdapter(new CommonAdapter<Order_Info_Entity.OrderGoodsBean>(R.layout.eksp_item_order_child,
													item.getOrderGoods()) {

												@Override
												public void bindItem(
														int position,
														Order_Info_Entity.OrderGoodsBean item,
														ViewHolder holder) {
													// Each goods row gets its title, its quantity, and
													// the product picture, which is loaded
													// asynchronously with imageOptions.
													holder.setText(R.id.order_goods_name, item.getGoods_title());
													holder.setText(R.id.order_number, item.getQuantity());
													x.image().bind((ImageView) holder.getView(R.id.iv_order),
															item.getProductpic(), imageOptions);
												}
											});
								}
							});
						} else {
							orderListView.removeAllViews();
						}

					} else {
						orderListView.removeAllViews();
					}

				} catch (Exception e) {
					ToastHelper.getInstance(context).show("解析数据失败");
					e.printStackTrace();
					logger.error(e);
				}
			}
		});
	}

	private void cancelOrder(String id) {
		// The dialog is kept in a field so that loadOrders and setUserVisibleHint can dismiss it
		// as well.
		progressDialog = CommonUtil.createLoadingDialog(context, "正在取消订单");
		progressDialog.show();
		RequestParams params = new RequestParams("http://shop.example//app/shop_mgr.ashx");
		params.addQueryStringParameter("myact", "order_canel");
		params.addQueryStringParameter("order_id", id);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				ToastHelper.getInstance(context).show("取消订单失败");
				logger.error(arg0);
			}

			@Override
			public void onFinished() {
				// Dismisses the dialog after any outcome; the reload started on success may
				// dismiss it again in its own onFinished.
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(String result) {
				logger.debug(result);
				try {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					// The comparison that decides is equals: a status of "1" means the cancel
					// succeeded.
					if ("1" == status || "1".equals(status)) {
						ToastHelper.getInstance(context).show("取消订单成功");
						// Reloads the list from the server so that it reflects the cancel.
						loadOrders();
					} else {
						ToastHelper.getInstance(context).show("取消订单失败");
					}
				} catch (Exception e) {
					// Parse failures here are only logged, with no message shown to the user.
					logger.error(e);
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			logger.debug("显示");
			// This can be called before onCreateView has bound the views, so refreshScrollView may
			// still be null.
			if (refreshScrollView != null) {
				refreshScrollView.setRefreshing(true);
			}
		} else {
			logger.debug("隐藏");
			// Leaving the page hides any cancel dialog that is still showing.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
